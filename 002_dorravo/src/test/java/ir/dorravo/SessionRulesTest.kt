/*
 * Drives session start and end by feeding activity names into the Lifecycle resume and pause
 * relays on the CPU thread, then reads the session id, session number and last end time back from
 * their providers. Virtual time is advanced with TestApp.settle to test sessionEndThreshold from
 * both sides. The second test reads the resulting sessionStop event from the server to check its
 * flow and duration.
 */
package ir.dorravo

import ir.dorravo.di.Lifecycle_Provider
import ir.dorravo.internal.ServerConfig
import ir.dorravo.session.LastSessionHolder_Provider
import ir.dorravo.session.SessionIdProvider_Provider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The library's SessionProvider, fed through its Lifecycle relays (the app stays in background). */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    @get:Rule val rule = ServerRule()
    private val threshold = ServerConfig().config.sessionEndThreshold.toMillis()

    @Before fun started() = TestApp.settle()

    private fun resume(name: String) = onCpu { Lifecycle_Provider.get().onActivityResumed().accept(name) }
    private fun pause(name: String) = onCpu { Lifecycle_Provider.get().onActivityPaused().accept(name) }
    /**
     * A non-zero last end time means a session has ended.
     */
    private fun ended() = onCpu { LastSessionHolder_Provider.get().lastSessionEndTime.toMillis() != 0L }
    private fun session() = onCpu { SessionIdProvider_Provider.get().run { sessionId to sessionNumber } }

    @Test fun sessionEndsOnlyAfterAFullThresholdWithoutResume() {
        resume("MainActivity")
        val first = session()
        pause("MainActivity")
        // A resume that arrives 1 second before the threshold cancels the pending end, so the
        // session keeps its id and number through a further full threshold while resumed.
        TestApp.settle(Duration.ofMillis(threshold - 1000))
        resume("MainActivity")
        TestApp.settle(Duration.ofMillis(threshold))
        assertTrue(!ended() && session() == first)
        pause("MainActivity")
        // One second short of the threshold after the pause nothing has ended; the next 2 seconds
        // pass the threshold and the session ends.
        TestApp.settle(Duration.ofMillis(threshold - 1000))
        assertTrue(!ended())
        TestApp.settle(Duration.ofMillis(2000))
        assertTrue(ended())
        resume("MainActivity")
        val next = session()
        // The next resume opens a new session with a new id and a number one higher.
        assertNotEquals(first.first, next.first)
        assertEquals(first.second + 1, next.second)
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun pauseOfAnotherActivityThanTheLastResumedAddsNoTime() {
        resume("MainActivity")
        pause("MainActivity")
        resume("SecondActivity")
        Thread.sleep(300)
        // The pause names MainActivity while SecondActivity is the last resumed one, so the 300 ms
        // sleep must not be added to the duration, which therefore stays under 300.
        pause("MainActivity")
        TestApp.settle(Duration.ofMillis(threshold + 1000))
        var stop: Map<String, Any?>? = null
        waitUntil {
            stop = rule.server.parcels.flatMap { it.body["events"] as List<Map<String, Any?>> }.firstOrNull { it["type"] == "sessionStop" }
            stop != null
        }
        // The flow keeps both activities in the order they were resumed.
        assertEquals(listOf("MainActivity", "SecondActivity"), stop!!["flow"])
        assertTrue("duration ${stop!!["duration"]}", (stop!!["duration"] as Double) < 300)
    }
}
