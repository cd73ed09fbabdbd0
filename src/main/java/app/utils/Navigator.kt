/*
 * Opens app screens from a deeplink model or a help video, building the intent each target
 * expects.
 */
package app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.data.Session
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity

object Navigator {
    /** Sign-in lives outside the app; without a handler the request is only logged. */
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, loginType: Int) {
        // A null screen or paramOne is written into the URI as the text null.
        val uri = Uri.parse("slep://deeplink?screen=${deeplink.screen}&paramOne=${deeplink.paramOne}")
        try {
            // setPackage limits resolution to this app's own components, so the deeplink never
            // reaches another app.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).putExtra("PARAM_LOGIN_TYPE", loginType).setPackage(context.packageName))
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Only the key and the source label carry meaning here; the player opens without HTML mode,
     * speed control or share data.
     */
    fun openHelpVideo(activity: Activity, video: Session.HelpVideo) =
        activity.startActivity(YTPlayerActivity.launchIntent(activity, false, false, video.key, null, "Help video", 0, null))
}
