/*
 * Shared helpers for the rule tests: a Moshi with the test extensions added, a way to run a block
 * on the library's CPU executor and wait for its result, a poll that keeps the main looper
 * running, and a JUnit rule that starts the local server before each test and points the library
 * at its URL.
 */
package ir.dorravo

import android.os.Looper
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.network.ServiceGenerator
import ir.dorravo.stubs.AnalyticsServer
import java.util.concurrent.Callable
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Shared helpers of the rule tests. */
internal fun extendedMoshi() = MetrixMoshi().also(::extendMoshi)

/** Runs [block] on the library's CPU thread, where its state lives, and returns its result. */
internal fun <T> onCpu(block: () -> T): T = cpuExecutor().submit(Callable(block)).get()

/** Polls [condition], letting the main looper run, for up to [timeoutMs]. */
internal fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    // The deadline is fixed before the first check, so a condition that is already true returns at
    // once and a false one fails with an IllegalStateException once the time runs out.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "not reached within $timeoutMs ms" }
        // Idling the main looper lets posted work run between checks; without it, conditions that
        // depend on main-thread work could never become true.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

@Suppress("UNCHECKED_CAST")
internal fun events(parcel: AnalyticsServer.Received) = parcel.body["events"] as List<Map<String, Any?>>

/** The server stand-in, started for each test, with the library pointed at it. */
class ServerRule(deeplinks: Map<String, String> = emptyMap()) : ExternalResource() {
    val server = AnalyticsServer(deeplinks)
    override fun before() {
        server.start()
        // Set only after start, because the URL exists only once the server is running.
        System.setProperty(ServiceGenerator.SERVER_PROPERTY, server.url)
    }
    override fun after() {
        TestApp.settle()
        server.stop()
    }
}
