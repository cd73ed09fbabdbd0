/*
 * A confirm-or-cancel dialog built from four texts kept in the fragment arguments, so the texts
 * survive recreation. The button choice goes to a VisibilityCallback held only in a field, so
 * after recreation clicks reach nobody until setCallback is called again.
 */
package app.ui.common.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ui.common.utils.callbacks.VisibilityCallback

class VisibilityDialog : DialogFragment() {
    private var callback: VisibilityCallback? = null

    fun setCallback(callback: VisibilityCallback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(args.getString("positive")) { _, _ -> callback?.onVisibilityConfirm() }
            .setNegativeButton(args.getString("negative")) { _, _ -> callback?.onVisibilityCancel() }
            .create()
    }

    companion object {
        const val TAG = "VisibilityDialog"

        /**
         * Button texts come before title and message here, whereas RenameDialog.newInstance takes
         * the title first.
         */
        fun newInstance(negativeText: String, positiveText: String, title: String, message: String) =
            VisibilityDialog().apply {
                arguments = bundleOf("negative" to negativeText, "positive" to positiveText, "title" to title, "message" to message)
            }
    }
}
