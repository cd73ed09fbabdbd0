/*
 * Reads the signed-in user's details from one JSON string in a private preferences file. Every
 * getter parses that string again with Gson, so a save is seen by the next read. When nothing was
 * saved, every getter returns null and isType is false for any type.
 */
package app.data

import android.content.Context
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.Gson

/** The signed-in user's session, kept in SharedPreferences as one JSON document. */
class Session(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    private val data: Data?
        get() = prefs.getString("data", null)?.let { Gson().fromJson(it, Data::class.java) }

    /**
     * Replaces the whole document. apply writes to disk in the background, but the next read
     * already sees the new value.
     */
    fun save(json: String) = prefs.edit().putString("data", json).apply()

    val user: User? get() = data?.user
    val organizationDetails: OrganizationDetails? get() = data?.organizationDetails
    val shareData: AppSharingData? get() = data?.shareData
    val helpVideo: HelpVideo? get() = data?.helpVideo

    /**
     * Exact string match, for example isType(TUTOR) is true only when the stored type is "tutor".
     */
    fun isType(type: String) = user?.type == type

    class Data(val user: User?, val organizationDetails: OrganizationDetails?, val shareData: AppSharingData?, val helpVideo: HelpVideo?)
    class User(val id: Int, val type: String, val name: String?)
    class HelpVideo(val buttonText: String?, val key: String?)

    companion object {
        const val TUTOR = "tutor"
        const val STUDENT = "student"
        const val PARENT = "parent"
        const val GUEST = "guest"
    }
}
