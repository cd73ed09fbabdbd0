/*
 * Plays a video from the URI in PARAM_VIDEO_ID, titling the screen from the share data's template
 * when present.
 */
package co.classplus.app.ui.tutor.batchdetails.resources.playvideo

import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import co.april2019.slep.R
import co.classplus.app.ui.common.appSharability.data.AppSharingData

class PlayVideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        intent.getParcelableExtra<AppSharingData>("PARAM_SHAREABILITY_DATA")?.template?.title?.let { title = it }
        findViewById<VideoView>(R.id.videoView).run {
            // An absent PARAM_VIDEO_ID is parsed as an empty string rather than skipped.
            setVideoURI(Uri.parse(intent.getStringExtra("PARAM_VIDEO_ID").orEmpty()))
            start()
        }
    }
}
