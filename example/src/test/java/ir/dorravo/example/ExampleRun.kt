package ir.dorravo.example

import android.os.Looper
import android.os.SystemClock
import ir.dorravo.AttributionData
import ir.dorravo.Metrix
import ir.dorravo.OnAttributionChangeListener
import ir.dorravo.UserIdListener
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.session.SessionIdListener
import ir.dorravo.session.SessionNumberListener
import ir.dorravo.stubs.AnalyticsServer
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The example's launcher (not a *Test, so `mvn test` skips it): mvn -B -pl example -am test -Dtest=ExampleRun */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * Every listener call as text, printed after the parcels.
     */
    private val heard = mutableListOf<String>()

    @Test fun run() {
        val server = AnalyticsServer().start()
        System.setProperty("dorravo.server", server.url)
        Metrix.setUserIdListener(object : UserIdListener { override fun onUserIdReceived(userId: String) { heard += "userId $userId" } })
        Metrix.setSessionIdListener(object : SessionIdListener { override fun onSessionIdChanged(sessionId: String) { heard += "sessionId $sessionId" } })
        Metrix.setSessionNumberListener(object : SessionNumberListener { override fun onSessionNumberChanged(sessionNumber: Int) { heard += "sessionNumber $sessionNumber" } })
        Metrix.setOnAttributionChangedListener(object : OnAttributionChangeListener { override fun onAttributionChanged(attributionData: AttributionData) { heard += "attribution $attributionData" } })

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        Metrix.newEvent("signup", mapOf("plan" to "gold", "from" to "example"))
        Metrix.newRevenue("purchase", 12000.0, RevenueCurrency.IRR, "order-1")
        Metrix.setDefaultTracker("exampletracker")
        Metrix.setStore("bazaar")
        Metrix.addUserAttributes(mapOf("level" to "3"))
        run(Duration.ofSeconds(30)) { heard.any { it.startsWith("userId") } }  // the first answer, while in the foreground
        val second = Robolectric.buildActivity(SecondActivity::class.java).setup()
        main.pause().stop()
        // A fixed 2 s wait with no stop condition: MainActivity stops while SecondActivity is in
        // front, so the app stays in the foreground.
        run(Duration.ofSeconds(2)) { false }
        second.pause().stop()                                  // the app goes to the background ...
        // uptimeMillis follows the Robolectric clock that idleFor moves, so the printed gap counts
        // simulated seconds in whole steps.
        val away = SystemClock.uptimeMillis()
        run(Duration.ofSeconds(90)) { server.parcels.any { "sessionStop" in types(it) } }  // ... past the 30 s session end
        println("sessionStop received ${(SystemClock.uptimeMillis() - away) / 1000} s after the app went to the background")

        // Each body is cast to an events list and a metaData map, and a parcel without them throws
        // here.
        server.parcels.forEachIndexed { i, p ->
            println("parcel ${i + 1} app=${p.appId} user=${p.userId}")
            (p.body["events"] as List<*>).forEach { e -> e as Map<*, *>
                // listOfNotNull drops absent fields, so each event prints only the fields it
                // carries.
                println("  ${e["type"]} ${listOfNotNull(e["name"], e["attributes"], e["revenue"], e["currency"], e["orderId"]).joinToString(" ")}")
            }
            val meta = p.body["metaData"] as Map<*, *>
            println("  systemAttr=${meta["systemAttr"]}\n  userAttr=${meta["userAttr"]}")
        }
        heard.forEach { println("listener: $it") }
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun types(p: AnalyticsServer.Received) = (p.body["events"] as List<Map<String, Any?>>).map { it["type"] }

    /** Lets the app run for [time] on the Robolectric clock (1 s steps, the library's threads keep real time), or until [done]. */
    private fun run(time: Duration, done: () -> Boolean) {
        // time.seconds sets the step count, so 90 s means at most 90 steps. Each 100 ms real sleep
        // gives the library's threads time to act before the clock moves again. The return ends
        // run as soon as done holds.
        repeat(time.seconds.toInt()) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
        }
    }
}
