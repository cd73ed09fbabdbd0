/*
 * Callbacks that the screen hosting the share dialog implements; ShareDialogHelper reads the
 * organization details from it, so a null result falls back to the template's name.
 */
package app.ui.common.sharing

import co.classplus.app.data.model.login_signup_otp.OrganizationDetails

/** What the share dialog asks of the screen that opens it. */
interface ResourcesListener {
    fun requestPermissions(vararg permissions: String): Array<Permission>
    fun onPermissionDenied(requestCode: Int, granted: Boolean)
    fun getOrganizationDetails(): OrganizationDetails?
}
