package ir.dorravo.messaging

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.millis
import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.justDo
import java.io.IOException

/**
 * EventStore takes care of persisting events and interacting with the SharedPreferences
 */
internal class EventStore(
    private val metrixConfig: MetrixConfig,
    moshi: MetrixMoshi,
    context: Context
) {

    companion object {

        const val EVENT_STORE_NAME = "metrix_event_store"

        /**
         * The rate in which persisted updated in the SharedPreferences are written to the disk.
         * Though this will add a delay for data persistence, it guarantees better efficiency and performance in return.
         *
         * In other words, using this approach will prevent frequently writing each small changes to
         * the disk that may possibly have bad effects on performance.
         */
        private val STORE_WRITE_RATE_LIMIT: Time = 1000L.millis
    }

    /**
     * Private preferences file in which each key is an event id and each value is that event's
     * JSON.
     */
    internal val sharedPrefs: SharedPreferences =
        context.getSharedPreferences(EVENT_STORE_NAME, Context.MODE_PRIVATE)

    internal val eventAdapter: JsonAdapter<Event> = moshi.adapter(Event::class.java)

    // Used to delay persistence operations to reduce disk write frequency
    private val persister = PublishRelay<PersistAction>()

    /**
     * Keep track of current queue sizes, prevents loading events from prefs for counting
     */
    internal val eventCountPerType = mutableMapOf<EventType, Int>()

    /**
     * Keeps track of ids of currently pending events
     */
    private val existingEventIds = mutableSetOf<String>()
    /**
     * Last merged snapshot returned by getAllEvents. It is only ever replaced, never mutated, so
     * lists already handed to callers do not change.
     */
    private var storedEvents = listOf<Event>() // Cached stored and persisted events
    private var newEvents =
        mutableListOf<Event>() // Any event that is stored is kept inside this list until read
    private var removedEvents =
        mutableSetOf<String>() // Any event deleted is kept track of in this set until it is removed in `readEvents`

    val size: Int
        get() = existingEventIds.size

    /**
     * Subscribes the write queue when the store is built, so every later store or remove action
     * reaches it.
     */
    init {
        initializeEventPersisting()
    }

    private fun increaseEventCount(eventType: EventType) {
        eventCountPerType[eventType] = (eventCountPerType[eventType] ?: 0) + 1
    }

    private fun decreaseEventCount(eventType: EventType) {
        // Defaulting to 1 makes a type with no recorded count drop to 0 rather than -1.
        eventCountPerType[eventType] = (eventCountPerType[eventType] ?: 1) - 1
    }

    /**
     * Public access to all pending events in the [EventStore], with caching
     */
    fun getAllEvents(): List<Event> {
        // This code relies on an important assumption: The new events list and the removed events list
        // cannot be changed after this event is called, if you need to make a change to these
        // add the change to [storedEvents] directly.
        var events = storedEvents
        // Pending additions are merged only when the snapshot is read. "+" builds a new list, so
        // the previous snapshot stays as it was.
        if (newEvents.isNotEmpty()) {
            events = events + newEvents
            // Assigning a new list is faster than clearing the old one, because stored events has a copy of the pointer
            // this will make sure we don't have duplicate events on top of that.
            newEvents = mutableListOf()
        }
        // If there are ids not removed, we remove them from the events list and remove the ids
        // Once events are removed from the shared prefs in [initializeEventPersisting]
        // we assign the new removed ids to the [removedEvents]
        if (removedEvents.isNotEmpty()) {
            // An id removed before its event was ever merged is still filtered, because newEvents
            // has already been added to the list above.
            events = events.filterNot {
                removedEvents.contains(it.id)
            }
            // We can reassign a new list here too, the events which their id was in the `removedEvents` list would be removed in
            // [initializeEventPersisting].
            removedEvents = mutableSetOf()
        }
        storedEvents = events

        return events
    }

    /**
     * Load earlier stored events and cache them in memory
     * Returns the highest send priority found among them
     */
    fun restoreEvents(): SendPriority? {
        return try {
            val keys = sharedPrefs.all.keys
            // A list of invalid, corrupted and orphan events which we want to remove from shared prefs
            val invalidEvents = mutableListOf<String>()
            // A list of valid events we want to cache
            val events = mutableListOf<Event>()
            var maxPriority = SendPriority.WHENEVER
            // An empty preferences file means there is nothing to schedule, so null is returned.
            if (keys.size <= 0) {
                return null
            }

            keys.forEach {
                // Blank values are skipped but are neither restored nor queued for removal.
                sharedPrefs.getString(it, "")?.let { rawEventData ->
                    // Blank strings are ignored here
                    if (rawEventData.isBlank()) return@let
                    val event: Event? = try {
                        eventAdapter.fromJson(rawEventData)
                    } catch (e: Exception) {
                        // Only parse failures mark a single entry invalid. Any other exception
                        // escapes to the outer catch, which aborts the whole restore and returns
                        // null.
                        if (e !is IOException && e !is JsonDataException) throw e
                        Mlog.warn(
                            "EventStore", "Unable to recover persisted event",
                            e,
                            "Event Data" to rawEventData
                        )
                        invalidEvents.add(it)
                        null
                    }
                    if (event == null) return@let

                    events.add(event)
                    increaseEventCount(event.type)
                    // Starting from WHENEVER, the result is the highest priority among the
                    // restored events, as ordered by SendPriority's comparison.
                    if (event.sendPriority > maxPriority) {
                        maxPriority = event.sendPriority
                    }
                }
            }

            // Addressing in-memory changes to persisted pendingEvents, even though we know they won't affect each other,
            // it's still considered to be out of the recovery phase, so we do it on another stage
            newEvents.addAll(events)
            // Registering restored ids makes later storeEvent calls with the same id be rejected
            // as duplicates.
            existingEventIds += events.map { it.id }
            Mlog.debug(
                "EventStore",
                "Restored ${keys.size} pending events, will schedule with priority $maxPriority",
                "Event Types" to events.groupBy { it.type }.mapValues { it.value.count() }
            )

            // Corrupt entries are deleted through the debounced writer, not immediately.
            invalidEvents.forEach { persister.accept(PersistAction.Remove(it)) }
            // When every key failed to parse there is nothing to send, so null is returned instead
            // of WHENEVER.
            if (invalidEvents.size == keys.size) {
                // No valid entry through the recovery phase
                return null
            }
            maxPriority
        } catch (e: Exception) {
            Mlog.error(
                "Event", EventRestoreException("Restoring events failed", e)
            )
            null
        }
    }

    /**
     * Returns [storedEvents] as events of the [EventStore]
     */
    fun readEvents(): List<Event> {
        return getAllEvents()
    }

    /**
     * [storeEvent] will store the [event] it's own memory cache.
     * Outside modules should not use this method, consider using [persistEvent] instead.
     */
    fun storeEvent(event: Event, persist: Boolean): Boolean {
        // If events queue is full, ignore the event
        return when {
            // A duplicate id is rejected without touching any cache, count or preference.
            existingEventIds.contains(event.id) -> {
                Mlog.error(
                    "EventStore",
                    "Attempted to store event with duplicate id",
                    Pair("Event", eventAdapter.toJson(event))
                )
                false
            }
            (eventCountPerType[event.type]
                ?: 0) >= metrixConfig.maxPendingEventsForType(event.type) -> {
                // Warnings raised within 500 ms are aggregated into one message that reports how
                // many events were dropped.
                Mlog.warn
                    .message("Ignoring event with type ${event.type}, too many events of this type are already pending")
                    .withTag("EventStore")
                    .withData("Pending Count", eventCountPerType[event.type])
                    .aggregate(
                        "event_type_limit",
                        500L.millis
                    ) {
                        message("Ignoring ${logs.size} events with type ${event.type}, too many events of this type are already pending")
                        withData("Pending Count", eventCountPerType[event.type])
                    }
                    .log()
                false
            }
            else -> {
                // The event joins memory and its type count even when persist is false. In that
                // case it is lost if the process dies before it is sent.
                newEvents.add(event)
                existingEventIds.add(event.id)
                if (persist) {
                    persistEvent(event)
                }
                increaseEventCount(event.type)
                true
            }
        }

    }

    /**
     * Saves an [Event] to the [SharedPreferences]. Unless [insertIfNotExist] is true, this method
     * does not accept [Event]s that are not already stored
     */
    fun persistEvent(event: Event, insertIfNotExist: Boolean = true): Boolean {
        // Without [insertIfNotExist] the event must already be stored
        if (insertIfNotExist || existingEventIds.contains(event.id)) {
            persister.accept(PersistAction.Save(event))
            return true
        }
        return false
    }

    /**
     * The id is recorded in removedEvents so the next getAllEvents drops it from the cached list.
     * The preference entry is deleted only when the debounced write runs.
     */
    fun removeEvent(storedEventId: String, storedEventType: EventType) {
        removedEvents += storedEventId
        existingEventIds.remove(storedEventId)
        persister.accept(PersistAction.Remove(storedEventId))
        decreaseEventCount(storedEventType)
    }

    fun removeEvents(storedEvents: List<Pair<String, EventType>>) {
        storedEvents.forEach {
            removeEvent(
                it.first,
                it.second
            )
        }
    }

    /**
     * Checks if the event with id [eventId] is currently stored or not
     */
    fun contains(eventId: String): Boolean {
        // This is true from storeEvent onward, even before the event has been written to
        // preferences.
        return existingEventIds.contains(eventId)
    }

    /**
     * It is a listener that listens to changes in the container and persists them with a
     * one-second delay in the SharedPreferences.
     */
    private fun initializeEventPersisting() {
        // A list acting as a queue, this list keeps every change until it is written
        val queue = mutableListOf<PersistAction>()
        // Every new change is instantly added to the queue.
        // Since the [STORE_WRITE_RATE_LIMIT] is rather short, this means all changes made
        // before the [STORE_WRITE_RATE_LIMIT] runs out would be included in the debounced callback.
        persister.justDo { queue.add(it) }
        // The debounced callback fires only after 1000 ms with no new action, so a steady stream
        // of changes keeps postponing the write.
        persister
            .debounce(STORE_WRITE_RATE_LIMIT)
            .justDo {
                // If there is any [atom] in the queue(list) we proceed to processing and writing [PersistAction]s to the [SharedPreferences]
                if (queue.isNotEmpty()) {
                    Mlog.trace(
                        "EventStore",
                        "Persisting ${queue.size} changes in event store"
                    )
                    val editor = sharedPrefs.edit()
                    // Actions are applied in arrival order. For example, Save then Remove for the
                    // same id leaves the key removed.
                    queue.forEach { atom ->
                        when (atom) {
                            // If the atom is of type [PersistAction.Save] we serialize it
                            // and persist its serialized value in [SharedPreferences]
                            is PersistAction.Save -> {
                                val event = atom.storedEvent
                                val json = eventAdapter.toJson(event)
                                editor.putString(event.id, json).apply()
                            }
                            // If it is of type [PersistAction.Remove] we simply remove it
                            // from [SharedPreferences]
                            is PersistAction.Remove -> editor.remove(atom.eventId)
                        }
                    }
                    // The edits are written to disk asynchronously.
                    editor.apply()
                    // Clearing the queue for the next batch of [PersistAction] to be added by the [persister]
                    queue.clear()
                }
            }
    }
}
