/*
 * Each object forwards a property map to EventLog under a fixed event name: "Batch action",
 * "Resource action" or "Add resource open".
 */
package app.tracking.events

import android.content.Context
import app.tracking.EventLog

object BatchAnalytics {
    fun log(properties: Map<String, Any>, context: Context) = EventLog.log("Batch action", properties)
}

object ResourceAnalytics {
    fun log(properties: Map<String, Any>, context: Context) = EventLog.log("Resource action", properties)
}

object AddResourceAnalytics {
    fun logOpen(context: Context, properties: Map<String, Any>) = EventLog.log("Add resource open", properties)
}
