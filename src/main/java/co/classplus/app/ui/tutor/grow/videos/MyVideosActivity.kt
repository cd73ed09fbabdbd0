/*
 * Lists the signed-in user's videos and opens one in GrowVideoPlayActivity when tapped. The
 * request starts in onCreate and fills the adapter on the UI thread; a failure shows a generic
 * toast.
 */
package co.classplus.app.ui.tutor.grow.videos

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiClient
import app.data.Session
import co.april2019.slep.R
import co.classplus.app.data.model.grow.videos.VideoTemplate
import com.app.core.ui.tutor.grow.templates.adapter.TemplatesAdapter
import io.reactivex.schedulers.Schedulers

class MyVideosActivity : AppCompatActivity(), TemplatesAdapter.TemplateClickListener {

    private val adapter = TemplatesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_videos)
        adapter.setTemplateClickListener(this)
        findViewById<RecyclerView>(R.id.rvMyVideos).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // Without a session user, the id sent is 0. A null videoTemplates is replaced by an empty
        // list before reaching the adapter.
        ApiClient.get(this).myVideos(Session(this).user?.id ?: 0).subscribeOn(Schedulers.io()).subscribe(
            { runOnUiThread { adapter.setItems(it.videoTemplates ?: ArrayList(), true) } },
            { runOnUiThread { Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show() } })
    }

    /**
     * Opened from here with the my-videos source and no label.
     */
    override fun onTemplateClick(videoTemplate: VideoTemplate) =
        startActivity(GrowVideoPlayActivity.createIntent(this, videoTemplate, "SOURCE_SCREEN_MY_VIDEOS", null))
}
