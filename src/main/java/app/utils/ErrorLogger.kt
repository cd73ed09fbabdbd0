/*
 * Writes a throwable, with its message and stack trace, to the error log.
 */
package app.utils

import android.util.Log

object ErrorLogger {
    fun log(e: Throwable) {
        Log.e("ErrorLogger", e.message, e)
    }
}
