/*
 * Exercises the pending-event store, the attribute limits applied when global user attributes are
 * set, and the JSON adapters for every event subtype. Every call to store() builds a new
 * EventStore over the same preferences file, so a later instance sees an earlier one's data only
 * through restoreEvents. The tests use this to act out a restart. Writes to the preferences are
 * polled with waitUntil rather than assumed to be immediate. All limits come from a default
 * ServerConfig, so the expected counts follow its defaults instead of fixed numbers.
 */
package ir.dorravo

import android.content.Context
import com.squareup.moshi.JsonDataException
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.millis
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.Event
import ir.dorravo.messaging.EventCourier
import ir.dorravo.messaging.EventStore
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MetrixMessage
import ir.dorravo.messaging.ParcelEvent
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.PostOffice_Provider
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.messaging.SendPriority
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import ir.dorravo.session.LastSessionHolder_Provider
import ir.dorravo.session.SessionIdProvider_Provider
import ir.dorravo.utils.NetworkInfoHelper_Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** EventStore, EventCourier's attribute limits and the polymorphic event adapters. */
@RunWith(RobolectricTestRunner::class)
class MessagingRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Default server limits, read once here so that counts such as maxPendingCustom and the
     * attribute limits are taken from the same source the library uses.
     */
    private val limits = ServerConfig().config
    /**
     * The preferences file the store persists into; the restore tests read its keys, which are the
     * event ids.
     */
    private val prefs get() = app.getSharedPreferences(EventStore.EVENT_STORE_NAME, Context.MODE_PRIVATE)

    /**
     * Runs TestApp.settle before every test, the same call ServerRule makes when a test ends.
     */
    @Before fun started() = TestApp.settle()

    private fun store() = EventStore(MetrixConfig(ServerConfig()), extendedMoshi(), app)
    /**
     * All fields except the id are fixed, so two calls with the same id build equal events; the
     * set and list comparisons after a restore rely on this.
     */
    private fun custom(id: String) = CustomEvent(id = id, sessionId = "s", sessionNum = 1, time = 5L.millis,
        sendPriority = SendPriority.WHENEVER, name = "buy", attributes = mapOf("a" to "b"), metrics = mapOf("m" to 1.5), connectionType = "WIFI")
    private fun revenue(id: String) = Revenue(id = id, sessionId = "s", sessionNum = 1, time = 5L.millis,
        sendPriority = SendPriority.WHENEVER, name = "pay", revenue = 2.5, orderId = null, currency = RevenueCurrency.USD, connectionType = "WIFI")
    private fun system(id: String) = SystemEvent(id = id, time = 5L.millis, sendPriority = SendPriority.WHENEVER,
        messageName = MetrixMessage.FCM_TOKEN, data = mapOf("token" to "t"), connectionType = "WIFI")
    private fun start(id: String) = SessionStartEvent(id = id, sessionId = "s", sessionNum = 0, time = 5L.millis,
        sendPriority = SendPriority.IMMEDIATE, connectionType = "WIFI")
    private fun stop(id: String) = SessionStopEvent(id = id, sessionId = "s", sessionNum = 0, time = 5L.millis,
        sendPriority = SendPriority.IMMEDIATE, screenFlow = listOf("A", "B"), duration = 8, connectionType = "WIFI")

    @Test fun duplicateIdsAndPerTypeLimitsAreRejected() {
        val store = store()
        assertTrue(store.storeEvent(custom("c0"), false))
        // A copy with the same id but a different name is still refused, so duplicates are found
        // by id alone; the next line shows the check also spans event types.
        assertFalse(store.storeEvent(custom("c0").copy(name = "other"), false))
        assertFalse(store.storeEvent(system("c0"), false))
        (1 until limits.maxPendingCustom).forEach { assertTrue(store.storeEvent(custom("c$it"), false)) }
        // c0 plus c1 through c(max-1) fill the custom limit exactly, so one more custom event is
        // refused.
        assertFalse(store.storeEvent(custom("over"), false))
        // Revenue and system events are still accepted while custom is full, so each type is
        // counted against its own limit.
        assertTrue(store.storeEvent(revenue("r0"), false))
        assertTrue(store.storeEvent(system("m0"), false))
        // Removing c0 frees exactly one custom slot, which the next store call takes.
        store.removeEvent("c0", EventType.CUSTOM)
        assertTrue(store.storeEvent(custom("again"), false))
        // The total is maxPendingCustom custom events (c1 through c(max-1) plus again) plus r0 and
        // m0; for a limit of 10 that is 12.
        assertEquals(limits.maxPendingCustom + 2, store.readEvents().size)
    }

    @Test fun restoreBringsBackPersistedEventsAndTheirPriority() {
        val first = store()
        // Passing true writes the event to the preferences, and the poll below waits for both keys
        // before a second store reads them back.
        first.storeEvent(custom("c1"), true)
        first.storeEvent(start("s1"), true)
        waitUntil { prefs.all.keys == setOf("c1", "s1") }
        val second = store()
        // restoreEvents returns the most urgent priority among the restored events: IMMEDIATE
        // while the session start is present, WHENEVER once only the custom event is left.
        assertEquals(SendPriority.IMMEDIATE, second.restoreEvents())
        assertEquals(setOf<Event>(custom("c1"), start("s1")), second.readEvents().toSet())
        // Restored ids count as duplicates for later store calls.
        assertFalse(second.storeEvent(custom("c1"), false))
        // Removal also deletes the persisted entry, as the next poll confirms.
        second.removeEvent("s1", EventType.SESSION_START)
        waitUntil { prefs.all.keys == setOf("c1") }
        val third = store()
        assertEquals(SendPriority.WHENEVER, third.restoreEvents())
        assertEquals(listOf<Event>(custom("c1")), third.readEvents())
    }

    @Test fun restoreDropsCorruptEntries() {
        prefs.edit().putString("bad1", "{not json").putString("bad2", """{"type":"nope","id":"bad2"}""").commit()
        // Malformed JSON and an unknown type label are both unreadable, so restore finds nothing,
        // returns null and deletes those entries from the preferences.
        assertNull(store().restoreEvents())
        waitUntil { prefs.all.isEmpty() }
        // The valid entry is written with the store's own adapter so it has exactly the form the
        // store reads back.
        val valid = store().eventAdapter.toJson(custom("c1"))
        // An entry with no type label is dropped as well, while the valid entry next to it is
        // restored.
        prefs.edit().putString("c1", valid).putString("bad3", """{"id":"bad3"}""").commit()
        val store = store()
        assertEquals(SendPriority.WHENEVER, store.restoreEvents())
        assertEquals(listOf<Event>(custom("c1")), store.readEvents())
        waitUntil { prefs.all.keys == setOf("c1") }
    }

    @Test fun attributeLimitsCountEntriesAndUtf8Bytes() {
        // Runs on the CPU thread, where the courier and configuration are used; a set is accepted
        // when the map ends up in userGlobalAttributes, and refused otherwise.
        fun accepted(attributes: Map<String, String>): Boolean = onCpu {
            val config = UserConfiguration()
            EventCourier(PostOffice_Provider.get(), SessionIdProvider_Provider.get(), ServerConfig(), config,
                LastSessionHolder_Provider.get(), NetworkInfoHelper_Provider.get()).setGlobalUserAttributes(attributes)
            config.userGlobalAttributes == attributes
        }
        val count = limits.maxEventAttributesCount
        val length = limits.maxEventAttributesLength
        assertTrue(accepted((1..count).associate { "k$it" to "v" }))
        assertFalse(accepted((1..count + 1).associate { "k$it" to "v" }))
        // Lengths are counted in UTF-8 bytes: é takes two bytes, so length/2 of them fill the
        // limit exactly (50 for a limit of 100) and are accepted; one more goes over it.
        assertTrue(accepted(mapOf("k".repeat(length) to "\u00e9".repeat(length / 2))))
        // A key one byte over the limit is refused, so keys are checked as well as values.
        assertFalse(accepted(mapOf("k".repeat(length + 1) to "v")))
        assertFalse(accepted(mapOf("k" to "\u00e9".repeat(length / 2 + 1))))
    }

    @Test fun eventAdaptersRoundTripEverySubtypeByItsLabel() {
        val moshi = extendedMoshi()
        val events = moshi.adapter(Event::class.java)
        listOf(custom("1"), revenue("2"), system("3"), start("4"), stop("5")).forEach {
            val json = events.toJson(it)
            // The serialized JSON names the subtype by its type property, which the adapter later
            // reads to choose the class.
            assertTrue(json, json.contains("\"type\":\"${it.type}\""))
            assertEquals(it, events.fromJson(json))
        }
        val parcels = moshi.adapter(ParcelEvent::class.java)
        listOf(
            CustomParcelEvent(id = "1", sessionId = "s", sessionNum = 1, time = 5L.millis, name = "buy",
                attributes = mapOf("a" to "b"), metrics = emptyMap(), connectionType = "WIFI"),
            ParcelRevenue(id = "2", sessionId = "s", sessionNum = 1, time = 5L.millis, name = "pay", revenue = 2.5,
                orderId = "o", currency = RevenueCurrency.IRR, connectionType = "WIFI"),
            SystemParcelEvent(id = "3", time = 5L.millis, messageName = MetrixMessage.DEEPLINK_RE_ATTRIBUTION,
                data = mapOf("metrix_token" to "t"), connectionType = "WIFI"),
            SessionStartParcelEvent(id = "4", sessionId = "s", sessionNum = 0, time = 5L.millis, connectionType = "WIFI"),
            SessionStopParcelEvent(id = "5", sessionId = "s", sessionNum = 0, time = 5L.millis, screenFlow = listOf("A"),
                duration = 3, connectionType = "WIFI")
        ).forEach { assertEquals(it, parcels.fromJson(parcels.toJson(it))) }
        // The label comes last in this object, so the adapter has to find it wherever it appears
        // rather than only at the front.
        val labelLast = """{"id":"3","timestamp":5,"sendPriority":"WHENEVER","name":"fcmToken","data":{"token":"t"},"connectionType":"WIFI","type":"metrixMessage"}"""
        assertEquals(system("3"), events.fromJson(labelLast))
        // Both an unknown label and a missing label fail with JsonDataException instead of
        // producing an event.
        assertThrows(JsonDataException::class.java) { events.fromJson(labelLast.replace("metrixMessage", "nope")) }
        assertThrows(JsonDataException::class.java) { events.fromJson(labelLast.replace(""","type":"metrixMessage"""", "")) }
    }
}
