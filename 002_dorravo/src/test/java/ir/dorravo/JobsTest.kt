package ir.dorravo

import android.os.Looper
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.stubs.AnalyticsServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** One test a job of the library, through its real start and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: AnalyticsServer

    @Before fun startServer() {
        server = AnalyticsServer().start()
        System.setProperty("dorravo.server", server.url)
    }

    @After fun stop() {
        TestApp.settle()
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun events(parcel: AnalyticsServer.Received) = parcel.body["events"] as List<Map<String, Any?>>

    @Test fun customEventReachesServer() {
        TestApp.settle()
        assertNotNull(MetrixInternals.getComponent(MetrixComponent::class.java))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        Metrix.newEvent("purchase", mapOf("item" to "book"))
        TestApp.settle(Duration.ofSeconds(60))
        val custom = server.awaitParcels(2, 5000).flatMap(::events).single { it["type"] == "custom" }
        assertEquals("purchase", custom["name"])
        assertEquals(mapOf("item" to "book"), custom["attributes"])
    }
}
