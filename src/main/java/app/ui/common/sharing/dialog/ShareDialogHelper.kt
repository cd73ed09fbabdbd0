/*
 * Shows a dialog that summarizes share data. On Share, it logs the data's analytics event and
 * opens the system chooser with a plain-text message. show builds the title, the message and the
 * share text from the same nullable fields, and any null part is left out of every text built from
 * it.
 */
package app.ui.common.sharing.dialog

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.tracking.EventLog
import app.ui.common.sharing.ResourcesListener
import co.april2019.slep.R
import co.classplus.app.ui.common.appSharability.data.AppSharingData

class ShareDialogHelper private constructor(
    private val context: Context, private val shareData: AppSharingData?, private val listener: ResourcesListener
) {
    fun show() {
        val title = shareData?.template?.title
        // The listener's organization name wins; the template's orgName is used only when the
        // listener returns null details or a null name.
        val orgName = listener.getOrganizationDetails()?.orgName ?: shareData?.template?.orgName
        // The private shareLink read through getShareLink is what is shown and sent, never the
        // public link field.
        val link = shareData?.getShareLink()
        // Both texts drop null parts, and the rest are joined by newlines. With orgName "X" and a
        // null link, the message is just "X" and Share sends only the title.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(listOfNotNull(orgName, link).joinToString("\n"))
            .setPositiveButton(R.string.btn_share) { _, _ -> share(listOfNotNull(title, link).joinToString("\n")) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun share(text: String) {
        // analytics is transient, so after a parcel round-trip it is null and no event is logged;
        // null properties are sent as an empty map.
        shareData?.getAnalytics()?.let { EventLog.log(it.eventName, it.properties ?: emptyMap()) }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null))
    }

    companion object {
        fun create(context: Context, shareData: AppSharingData?, listener: ResourcesListener) =
            ShareDialogHelper(context, shareData, listener)
    }
}
