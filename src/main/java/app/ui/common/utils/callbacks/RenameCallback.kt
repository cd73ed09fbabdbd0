/*
 * Receives the field text when RenameDialog is cancelled or confirmed.
 */
package app.ui.common.utils.callbacks

interface RenameCallback {
    fun onRenameCancel(text: String)
    fun onRenameConfirm(text: String)
}
