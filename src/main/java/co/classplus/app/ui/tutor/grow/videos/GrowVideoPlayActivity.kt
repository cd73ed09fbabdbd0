/*
 * Shows a video template's title and an optional label, then plays the template's video URL.
 * createIntent packs the template, a source and the label as extras.
 */
package co.classplus.app.ui.tutor.grow.videos

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import co.april2019.slep.R
import co.classplus.app.data.model.grow.videos.VideoTemplate

class GrowVideoPlayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grow_video_play)
        // Without a template the activity finishes at once; return finish() works because finish
        // returns Unit, and it ends onCreate there.
        val template = intent.getParcelableExtra<VideoTemplate>("template") ?: return finish()
        findViewById<TextView>(R.id.tvTitle).text = template.title
        findViewById<TextView>(R.id.tvLabel).text = intent.getStringExtra("label")
        // A null videoUrl leaves the video view idle while the title and label still show.
        template.videoUrl?.let {
            findViewById<VideoView>(R.id.videoView).apply {
                setVideoURI(Uri.parse(it))
                start()
            }
        }
    }

    companion object {
        fun createIntent(context: Context, template: VideoTemplate, source: String, label: String?): Intent =
            Intent(context, GrowVideoPlayActivity::class.java)
                .putExtra("template", template).putExtra("source", source).putExtra("label", label)
    }
}
