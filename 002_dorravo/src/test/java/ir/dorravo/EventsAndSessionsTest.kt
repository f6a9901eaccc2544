/*
 * Drives the SDK through its real start under Robolectric and checks what the ServerRule server
 * receives. Activities are opened, paused and resumed to move sessions along. TestApp.settle with
 * a duration lets delayed work run, such as the poster job and the session end check. awaitParcels
 * then collects the posted parcels, and events flattens them into one list. Numeric fields are
 * compared as Double values, so sessionNum 0 is checked as 0.0.
 */
package ir.dorravo

import android.app.Activity
import android.os.Looper
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.session.SessionIdListener
import ir.dorravo.session.SessionNumberListener
import ir.dorravo.stubs.AnalyticsServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Events, revenue and sessions, through the library's real start and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class EventsAndSessionsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fresh server for each test, so parcel counts start from zero.
     */
    @get:Rule val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Test fun customEventReachesServer() {
        TestApp.settle()
        assertNotNull(MetrixInternals.getComponent(MetrixComponent::class.java))
        // The activity is opened so the event falls inside a session. Two parcels are awaited, and
        // only the custom event among them is checked.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        Metrix.newEvent("purchase", mapOf("item" to "book"))
        TestApp.settle(Duration.ofSeconds(60))
        val custom = server.awaitParcels(2, 5000).flatMap(::events).single { it["type"] == "custom" }
        assertEquals("purchase", custom["name"])
        assertEquals(mapOf("item" to "book"), custom["attributes"])
    }

    /**
     * Waits up to 5 s for the given number of parcels and returns all their events as one list.
     */
    private fun sent(parcels: Int) = server.awaitParcels(parcels, 5000).flatMap(::events)

    @Suppress("UNCHECKED_CAST")
    private fun metaData(parcel: AnalyticsServer.Received) = parcel.body["metaData"] as Map<String, Any?>

    /**
     * Creates, starts and resumes the activity, then settles so its lifecycle tasks have run.
     */
    private fun open(type: Class<out Activity>) = Robolectric.buildActivity(type).setup().also { TestApp.settle() }

    @Test fun sessionEndsAfterThresholdAndNextResumeStartsNextSession() {
        val main = open(MainActivity::class.java)
        // A 20 s pause followed by a resume stays within session 0.
        main.pause()
        TestApp.settle(Duration.ofSeconds(20))
        main.resume()
        TestApp.settle(Duration.ofSeconds(20))
        main.pause()
        val second = open(SecondActivity::class.java)
        // Keeps SecondActivity resumed for at least 50 ms, the minimum duration asserted on the
        // stop event.
        Thread.sleep(50)
        second.pause()
        // A 31 s pause ends session 0, so the next resume starts session 1 and the custom event
        // belongs to it.
        TestApp.settle(Duration.ofSeconds(31))
        second.resume()
        Metrix.newEvent("back")
        TestApp.settle(Duration.ofSeconds(11))
        val events = sent(3)
        val start = events.single { it["type"] == "sessionStart" }
        val stop = events.single { it["type"] == "sessionStop" }
        val back = events.single { it["type"] == "custom" }
        assertEquals(0.0, start["sessionNum"])
        assertEquals(listOf(start["sessionId"], 0.0), listOf(stop["sessionId"], stop["sessionNum"]))
        // MainActivity appears only once, even though it was resumed twice before SecondActivity.
        assertEquals(listOf("MainActivity", "SecondActivity"), stop["flow"])
        assertTrue((stop["duration"] as Double) >= 50)
        assertEquals(1.0, back["sessionNum"])
        assertNotEquals(start["sessionId"], back["sessionId"])
    }

    @Test fun sessionListenersAndGettersFollowSessions() {
        val ids = mutableListOf<String>()
        val nums = mutableListOf<Int>()
        val main = open(MainActivity::class.java)
        Metrix.setSessionIdListener(object : SessionIdListener { override fun onSessionIdChanged(sessionId: String) { ids += sessionId } })
        Metrix.setSessionNumberListener(object : SessionNumberListener { override fun onSessionNumberChanged(sessionNumber: Int) { nums += sessionNumber } })
        TestApp.settle()
        val first = Metrix.getSessionId()
        assertEquals(sent(1).single()["sessionId"], first)
        // The listeners were set after the first session began, yet each still received its id and
        // the number 0 exactly once.
        assertEquals(listOf(first) to listOf(0), ids to nums)
        assertEquals(0, Metrix.getSessionNum())
        main.pause()
        // 31 s in the background ends the session, and the resume adds one call for session 1 to
        // each listener.
        TestApp.settle(Duration.ofSeconds(31))
        main.resume()
        TestApp.settle()
        assertNotEquals(first, Metrix.getSessionId())
        assertEquals(listOf(first, Metrix.getSessionId()) to listOf(0, 1), ids to nums)
        assertEquals(1, Metrix.getSessionNum())
    }

    @Test fun customEventsOverLimitsAreIgnored() {
        Metrix.newEvent("opened")
        // 51 attributes (k0 to k50) and a 513-character value both exceed the limits, so only
        // opened is sent, with empty attributes.
        Metrix.newEvent("crowded", (0..50).associate { "k$it" to "v" })
        Metrix.newEvent("wordy", mapOf("note" to "x".repeat(513)))
        TestApp.settle(Duration.ofSeconds(11))
        assertEquals(mapOf("opened" to emptyMap<String, String>()), sent(1).associate { it["name"] to it["attributes"] })
    }

    @Test fun everyRevenueOverloadReachesServer() {
        Metrix.newRevenue("plain", 100.0)
        Metrix.newRevenue("dollar", 2.5, RevenueCurrency.USD)
        Metrix.newRevenue("ordered", 300.0, "o3")
        Metrix.newRevenue("full", 4.0, RevenueCurrency.EUR, "o4")
        TestApp.settle(Duration.ofSeconds(11))
        // Overloads without a currency send IRR, and those without an order id send null.
        assertEquals(
            mapOf("plain" to listOf(100.0, "IRR", null), "dollar" to listOf(2.5, "USD", null),
                "ordered" to listOf(300.0, "IRR", "o3"), "full" to listOf(4.0, "EUR", "o4")),
            sent(1).filter { it["type"] == "revenue" }.associate { it["name"] to listOf(it["revenue"], it["currency"], it["orderId"]) })
    }

    @Test fun trackerStoreAndUserAttributesStampEveryParcel() {
        Metrix.addUserAttributes(mapOf("tier" to "gold"))
        // Over-limit attribute sets are dropped whole: no k key and no 513-character note appears,
        // while tier=gold remains.
        Metrix.addUserAttributes((0..50).associate { "k$it" to "v" })
        Metrix.addUserAttributes(mapOf("note" to "x".repeat(513)))
        Metrix.newEvent("first")
        TestApp.settle(Duration.ofSeconds(11))
        // Changed after the first parcel. The first parcel carries manifesttracker and bazaar; the
        // second carries the new values.
        Metrix.setDefaultTracker("apptracker")
        Metrix.setStore("myket")
        Metrix.newEvent("second")
        TestApp.settle(Duration.ofSeconds(11))
        val (first, second) = server.awaitParcels(2, 5000).map(::metaData)
        assertEquals(mapOf("trackerToken" to "manifesttracker", "store" to "bazaar"), first["systemAttr"])
        assertEquals(mapOf("trackerToken" to "apptracker", "store" to "myket"), second["systemAttr"])
        // User attributes stay on every later parcel, not just the first one after they were
        // added.
        assertEquals(List(2) { mapOf("tier" to "gold") }, listOf(first["userAttr"], second["userAttr"]))
    }
}
