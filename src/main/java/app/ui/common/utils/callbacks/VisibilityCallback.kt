/*
 * Receives which button the user pressed in VisibilityDialog.
 */
package app.ui.common.utils.callbacks

interface VisibilityCallback {
    fun onVisibilityConfirm()
    fun onVisibilityCancel()
}
