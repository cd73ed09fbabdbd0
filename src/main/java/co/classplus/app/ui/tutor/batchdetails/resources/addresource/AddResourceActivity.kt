/*
 * Adds a video to a batch folder from a title and a link. A link that matches the YouTube pattern
 * sends its id as a youtube key; any other link is sent raw as a video. On success it returns
 * RESULT_OK, attaching the session's share data after updating it with the new title and key.
 */
package co.classplus.app.ui.tutor.batchdetails.resources.addresource

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.data.ApiClient
import app.data.Session
import app.utils.ResourceTypes
import co.april2019.slep.R
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.toastError
import io.reactivex.schedulers.Schedulers

class AddResourceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_resource)
        setTitle(R.string.new_video)
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details")
        val etTitle = findViewById<EditText>(R.id.etTitle)
        val etLink = findViewById<EditText>(R.id.etLink)
        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            add(etTitle.text.toString().trim(), etLink.text.toString().trim(), batch?.batchCode)
        }
    }

    private fun add(title: String, link: String, batchCode: String?) {
        // For a link containing youtu.be/abcdefghijk, the key is abcdefghijk and the type is
        // youtube; a link the pattern misses is sent whole with type video.
        val youtubeId = YOUTUBE.find(link)?.groupValues?.get(1)
        val key = youtubeId ?: link
        val type = if (youtubeId != null) ResourceTypes.VideoType.YOUTUBE.type else ResourceTypes.VideoType.VIDEO.type
        val body = mapOf(
            "title" to title, "key" to key, "type" to type,
            "parentFolderId" to intent.getIntExtra("PARENT_FOLDER_ID", 0), "batchCode" to batchCode
        )
        ApiClient.get(this).addVideo(body).subscribeOn(Schedulers.io()).subscribe({
            runOnUiThread {
                val result = Intent()
                // Share data is optional. Without it, the result carries no extra; with it, the
                // template's title and key are set to the values just sent before it is parceled.
                Session(this).shareData?.let {
                    it.template?.title = title
                    it.template?.key = key
                    result.putExtra("SHAREABILITY_DIALOG_DATA", it)
                }
                setResult(RESULT_OK, result)
                finish()
            }
        }, { t -> runOnUiThread { toastError(t) } })
    }

    companion object {
        /**
         * Matches a watch URL with v= anywhere in its query, or a youtu.be path, and captures
         * exactly the next 11 word or hyphen characters. Because find is used, surrounding text
         * and any longer tail are ignored.
         */
        private val YOUTUBE = Regex("""(?:youtube\.com/watch\?(?:\S*&)?v=|youtu\.be/)([\w-]{11})""")
    }
}
