/*
 * An alert dialog that reports confirm or cancel to a listener, passing back the id it was built
 * with so the listener can tell which item the answer is for.
 */
package app.ui.common.utils.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

class ConfirmDeleteDialog(
    context: Context, private val id: Int, iconRes: Int, title: String, message: String,
    positiveText: String, listener: ConfirmDeleteListener, showNegative: Boolean,
    negativeText: String, cancelable: Boolean
) : AlertDialog(context) {

    interface ConfirmDeleteListener {
        fun onConfirm(id: Int)
        fun onCancel(id: Int)
    }

    init {
        setIcon(iconRes)
        setTitle(title)
        setMessage(message)
        setCancelable(cancelable)
        setButton(BUTTON_POSITIVE, positiveText) { _, _ -> listener.onConfirm(id) }
        // Without showNegative there is no cancel button, so onCancel is never called; dismissing
        // by back or an outside touch reports nothing either.
        if (showNegative) setButton(BUTTON_NEGATIVE, negativeText) { _, _ -> listener.onCancel(id) }
    }
}
