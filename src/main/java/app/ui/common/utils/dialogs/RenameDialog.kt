/*
 * A dialog fragment with one text field that reports the entered name through RenameCallback.
 * newInstance stores every text in the arguments, and onCreateDialog reads them back. The callback
 * is held only in a field, so it is gone after the fragment is recreated until the host calls
 * setCallback again.
 */
package app.ui.common.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ui.common.utils.callbacks.RenameCallback
import co.april2019.slep.R

class RenameDialog : DialogFragment() {
    private var callback: RenameCallback? = null
    private var field: EditText? = null

    fun setCallback(callback: RenameCallback) {
        this.callback = callback
    }

    /**
     * Takes effect only after onCreateDialog has set field; before that the call does nothing.
     */
    fun setText(text: String) {
        field?.setText(text)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val field = EditText(requireContext()).apply {
            id = R.id.etRename
            hint = args.getString("hint")
            setText(args.getString("text"))
        }
        this.field = field
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setView(field)
            .setPositiveButton(args.getString("positive"), null)
            .setNegativeButton(args.getString("negative")) { _, _ -> callback?.onRenameCancel(field.text.toString()) }
            .create()
        // The positive click is wired after show, replacing the builder's auto-dismissing handler.
        // An invalid entry therefore shows an error and keeps the dialog open. A valid one also
        // leaves it open, so dismissing is up to the callback's owner.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The text is trimmed first, so a field of only spaces counts as empty; the hint
                // doubles as the error message.
                val text = field.text.toString().trim()
                if (text.isEmpty() && !args.getBoolean("allowEmpty")) field.error = args.getString("hint")
                else callback?.onRenameConfirm(text)
            }
        }
        return dialog
    }

    companion object {
        const val TAG = "RenameDialog"

        fun newInstance(title: String, negativeText: String, positiveText: String, hint: String, allowEmpty: Boolean, text: String?) =
            RenameDialog().apply {
                arguments = bundleOf(
                    "title" to title, "negative" to negativeText, "positive" to positiveText,
                    "hint" to hint, "allowEmpty" to allowEmpty, "text" to text
                )
            }
    }
}
