package app.ui.common.sharing

import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import q.a.c

/** What the share dialog asks of the screen that opens it. */
interface ResourcesListener {
    fun requestPermissions(vararg permissions: String): Array<c>
    fun onPermissionDenied(requestCode: Int, granted: Boolean)
    fun getOrganizationDetails(): OrganizationDetails?
}
