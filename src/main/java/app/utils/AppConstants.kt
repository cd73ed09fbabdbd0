/*
 * Shared enums that carry raw values, plus two shortcuts for logging events.
 */
package app.utils

import android.content.Context
import app.data.Session
import app.tracking.EventLog

object AppConstants {
    enum class SortOption(val value: String) { CREATED_AT("createdAt"), NAME("name"), TITLE("title") }

    enum class YesNo(val value: Int) { YES(1), NO(0) }

    enum class LoginType(val value: Int) { GUEST(0) }

    fun logEvent(name: String) = EventLog.log(name)

    /**
     * A null context, or a session without a user, logs userId as null.
     */
    fun logUserEvent(context: Context?, name: String) =
        EventLog.log(name, mapOf("userId" to context?.let { Session(it).user?.id }))
}
