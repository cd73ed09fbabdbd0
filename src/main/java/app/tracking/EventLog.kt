/*
 * log appends each event, with its name and properties, to events in call order, and callers read
 * them from there.
 */
package app.tracking

/** Stand-in for the analytics service: the app's events are kept in memory, in order. */
object EventLog {
    class Event(val name: String, val properties: Map<String, Any?>)

    val events: MutableList<Event> = mutableListOf()

    fun log(name: String, properties: Map<String, Any?> = emptyMap()) {
        events.add(Event(name, properties))
    }
}
