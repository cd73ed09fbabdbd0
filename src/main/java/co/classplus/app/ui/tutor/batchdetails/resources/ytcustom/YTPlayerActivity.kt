/*
 * Plays a video by loading EMBED_URL plus the given key in a WebView with JavaScript enabled,
 * titling the screen from the share data's template. launchIntent writes every extra, but onCreate
 * reads only the key and the share data.
 */
package co.classplus.app.ui.tutor.batchdetails.resources.ytcustom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import co.april2019.slep.R
import co.classplus.app.ui.common.appSharability.data.AppSharingData

/** Stand-in for the YouTube player: plays the video through its web embed. */
class YTPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yt_player)
        intent.getParcelableExtra<AppSharingData>(PARAM_SHARE_DATA)?.template?.title?.let { title = it }
        findViewById<WebView>(R.id.webView).run {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewClient = WebViewClient()
            // An absent key still loads EMBED_URL with nothing appended.
            loadUrl(EMBED_URL + intent.getStringExtra(PARAM_KEY).orEmpty())
        }
    }

    companion object {
        const val EMBED_URL = "https://www.youtube.com/embed/"
        const val PARAM_KEY = "PARAM_KEY"
        const val PARAM_SHARE_DATA = "PARAM_SHARE_DATA"

        /**
         * Share data travels as a JsonParcelable, so its analytics never arrive here.
         */
        fun launchIntent(
            context: Context, isHtml: Boolean, speedControl: Boolean, key: String?, batchId: String?,
            source: String?, resourceId: Int, shareData: AppSharingData?
        ): Intent = Intent(context, YTPlayerActivity::class.java)
            .putExtra("PARAM_IS_HTML", isHtml)
            .putExtra("PARAM_SPEED_CONTROL", speedControl)
            .putExtra(PARAM_KEY, key)
            .putExtra("PARAM_BATCH_ID", batchId)
            .putExtra("PARAM_SOURCE", source)
            .putExtra("PARAM_RESOURCE_ID", resourceId)
            .putExtra(PARAM_SHARE_DATA, shareData)
    }
}
