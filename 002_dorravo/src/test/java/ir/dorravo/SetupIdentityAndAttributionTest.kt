/*
 * End-to-end tests that start the library the way the app does, drive it through activities and
 * public calls, and inspect what the local server received: request headers, the metaData stamps
 * and the events list of each parcel. ServerRule gives every test a fresh server that maps the
 * token tok to a deeplink. The helpers sent, eventsWith and await keep settling the app and
 * polling until enough has arrived, so assertions work on a complete list. Legacy database rows
 * and install referrer data are written before launch to test migration and attribution.
 */
package ir.dorravo

import android.Manifest
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.session.SessionIdListener
import ir.dorravo.session.SessionNumberListener
import ir.dorravo.stubs.AnalyticsServer
import ir.dorravo.stubs.InstallReferrerService
import ir.dorravo.utils.Encipher
import java.security.MessageDigest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Start-up, signing, user id, attribution, deeplinks and stored data, through the library's real start and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SetupIdentityAndAttributionTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule val serverRule = ServerRule(mapOf("tok" to "testapp://promo"))
    private val server get() = serverRule.server

    /**
     * Returns one named stamp from a parcel's metaData, such as device or user, or null when that
     * stamp is absent.
     */
    @Suppress("UNCHECKED_CAST")
    private fun meta(parcel: AnalyticsServer.Received, stamp: String) =
        (parcel.body["metaData"] as Map<String, Any?>)[stamp] as Map<String, Any?>?

    private fun sent(count: Int): List<AnalyticsServer.Received> {
        // Waits until at least count parcels have arrived; callers index the result in arrival
        // order, so sent(2)[1] is the second parcel.
        await { server.parcels.size >= count }
        return server.parcels
    }

    /** Every event the server got, once one of [type] has arrived. */
    private fun eventsWith(type: String): List<Map<String, Any?>> {
        // Returns the whole event list, not only the matches, so callers can also pick out events
        // sent with or before it.
        await { server.parcels.flatMap(::events).any { it["type"] == type } }
        return server.parcels.flatMap(::events)
    }

    /**
     * Searches both the log message and any attached exception's message, so errors logged with a
     * throwable are found too.
     */
    private fun metrixLogs(text: String) = ShadowLog.getLogsForTag("Metrix")
        .filter { text in "${it.msg} ${it.throwable?.message}" }

    private fun await(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // settle runs on every pass before the check; let discards its result, so only done
        // decides whether to keep looping.
        while (TestApp.settle().let { !done() }) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    /** The database an older install of the SDK left behind. */
    private fun legacyInstall(userId: String, sessionNum: Long? = null) {
        // Creates the two key-value tables and writes the user id, plus the previous session
        // number when one is given, for the library to pick up on its next launch.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ir.dorravo.sdk").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS store (key TEXT PRIMARY KEY NOT NULL, value TEXT)")
            it.execSQL("CREATE TABLE IF NOT EXISTS long_store (key TEXT PRIMARY KEY NOT NULL, value INTEGER)")
            it.execSQL("INSERT OR REPLACE INTO store VALUES ('metrix_user_id', ?)", arrayOf(userId))
            sessionNum?.let { num -> it.execSQL("INSERT OR REPLACE INTO long_store VALUES ('previous_session_num', ?)", arrayOf(num)) }
        }
    }

    @Test fun withoutAppIdTheLibraryStaysOffAndCallsOnlyLog() {
        TestApp.settle()
        // The default launch has already built a component; each loop pass then relaunches with
        // the appId removed or blank and checks that the calls fail instead.
        assertNotNull(MetrixInternals.getComponent(MetrixComponent::class.java))
        val installed = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        val manifest = installed.metaData
        for ((appId, reason) in listOf(null to "Unable to find appId", " " to "Invalid appId")) {
            // A copy of the original meta-data with the appId removed, or replaced by a blank
            // string in the second pass.
            installed.metaData = Bundle(manifest).apply { remove("metrix_appId"); appId?.let { putString("metrix_appId", it) } }
            ShadowLog.clear()
            TestApp.launch(app)
            TestApp.settle()
            val calls = listOf<() -> Unit>(
                { Metrix.newEvent("e") }, { Metrix.newRevenue("r", 1.0) }, { Metrix.setPushToken("t") },
                { Metrix.setDefaultTracker("t") }, { Metrix.setStore("s") }, { Metrix.addUserAttributes(mapOf("a" to "b")) },
                { Metrix.setAppSecret(1, 1, 1, 1, 1) }, { Metrix.setAppSecret("s") }, { Metrix.setUserIdListener(null) },
                { Metrix.setOnAttributionChangedListener(null) }, { Metrix.setOnDeeplinkResponseListener(null) },
                { Metrix.setSessionIdListener(object : SessionIdListener { override fun onSessionIdChanged(sessionId: String) {} }) },
                { Metrix.setSessionNumberListener(object : SessionNumberListener { override fun onSessionNumberChanged(sessionNumber: Int) {} }) },
                { Metrix.getSessionId() }, { Metrix.getSessionNum() }
            )
            calls.forEach { it() }
            Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
            TestApp.settle(Duration.ofSeconds(60))
            assertTrue(reason, metrixLogs(reason).isNotEmpty())
            // Each facade call logs the missing-component message exactly once, and the session
            // getters fall back to -1 and an empty id.
            assertEquals(calls.size, metrixLogs("Unable to obtain the Metrix component").size)
            assertEquals(-1 to "", Metrix.getSessionNum() to Metrix.getSessionId())
        }
        // Puts the original meta-data back after both passes.
        installed.metaData = manifest
        // With no valid appId nothing was posted at any point.
        assertTrue(server.parcels.isEmpty())
    }

    @Test fun appSecretSignsEveryPost() {
        // Both secrets are invalid, a plain string and a secretId of 0, so the first post goes out
        // unsigned and two signature errors are logged.
        Metrix.setAppSecret("not a secret")
        Metrix.setAppSecret(0, 1, 2, 3, 4)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(sent(1)[0].headers["Authorization"])
        assertEquals(2, metrixLogs("Invalid SDK signature").size)
        // The string form of a secret is this JSON, encoded as URL-safe Base64 and then enciphered
        // with the app id; setSDKSignature(String) reverses those steps.
        val json = """{"secretId":8,"info1":5,"info2":6,"info3":7,"info4":9}"""
        val secrets = listOf(
            longArrayOf(7, 11, 222, 3333, 44444) to { Metrix.setAppSecret(7, 11, 222, 3333, 44444) },
            longArrayOf(8, 5, 6, 7, 9) to {
                Metrix.setAppSecret(Encipher.cipherText(Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP), "testappid"))
            })
        secrets.forEachIndexed { i, (secret, set) ->
            set()
            repeat(2) {
                Metrix.newEvent("signed")
                TestApp.settle(Duration.ofSeconds(60))
            }
            // Each secret covers two new parcels: the first parcel plus two for every secret set
            // so far, so 3 parcels in total after the first secret and 5 after the second.
            sent(3 + 2 * i).takeLast(2).forEach { parcel ->
                val device = meta(parcel, "device")!!
                val keys = device.keys.sorted()
                val time = (events(parcel)[0]["timestamp"] as Double).toLong()
                // The signed text is the event timestamp followed by info1 to info4, then the
                // device value that each of those numbers picks from the sorted keys by floorMod;
                // for example 11 with 10 keys picks keys[1].
                val parts = listOf(time) + secret.drop(1)
                val text = parts.joinToString("") + parts.joinToString("") { text(device[keys[Math.floorMod(it, keys.size)]]) }
                // The signature is the uppercase hex of the SHA-256 digest, two digits for each
                // byte.
                val hash = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
                assertEquals("Signature secret_id=\"${secret[0]}\", signature=\"$hash\", algorithm=\"SHA-256\", " +
                    "headers=\"timestamp app_secret metaData.device\"", parcel.headers["Authorization"])
            }
        }
    }

    /** A JSON value as the library wrote it (the server reads every number as a Double). */
    private fun text(value: Any?): String = when (value) {
        is Double -> if (value % 1 == 0.0) value.toLong().toString() else value.toString()
        is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${text(it.value)}" }
        else -> value.toString()
    }

    @Test fun pushTokenIsSentAsMetrixMessage() {
        // Null and empty tokens send nothing, so exactly one metrixMessage arrives, carrying the
        // last token.
        Metrix.setPushToken(null)
        Metrix.setPushToken("")
        Metrix.setPushToken("push-1")
        TestApp.settle(Duration.ofSeconds(60))
        val messages = eventsWith("metrixMessage")
        assertEquals(listOf("metrixMessage"), messages.map { it["type"] })
        assertEquals("fcmToken", messages[0]["name"])
        assertEquals(mapOf("token" to "push-1"), messages[0]["data"])
    }

    @Test fun userIdFromServerIsStampedAndGivenToListeners() {
        val early = mutableListOf<String>()
        val later = mutableListOf<String>()
        Metrix.setUserIdListener(object : UserIdListener { override fun onUserIdReceived(userId: String) { early += userId } })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first parcel leaves before the server has given out a user id, so that parcel has no
        // userId stamp.
        val first = sent(1)[0]
        await { early.isNotEmpty() }
        // A listener set after the id is known is called with it straight away.
        Metrix.setUserIdListener(object : UserIdListener { override fun onUserIdReceived(userId: String) { later += userId } })
        await { later.isNotEmpty() }
        Metrix.newEvent("after")
        TestApp.settle(Duration.ofSeconds(60))
        assertNull(meta(first, "user")?.get("userId"))
        // The parcel sent after the listeners carries the server's id, so the id is stamped on
        // every parcel once it has been received.
        assertEquals(first.userId, meta(sent(2)[1], "user")?.get("userId"))
        assertEquals(listOf(first.userId), early)
        // Only the first call to the later listener is checked, since it may be called more than
        // once.
        assertEquals(listOf(first.userId), later.take(1))
    }

    @Test fun attributionIsAskedAgainUntilAttributedThenStoredAndStamped() {
        // The seeded user id is not known to the server, so the library has to keep asking; the
        // assertions below expect at least ten seconds to pass before the attributed answer
        // arrives.
        legacyInstall("user-unknown-to-server")
        val received = mutableListOf<AttributionData>()
        val listener = object : OnAttributionChangeListener {
            override fun onAttributionChanged(attributionData: AttributionData) { received += attributionData }
        }
        val started = System.currentTimeMillis()
        TestApp.launch(app)
        Metrix.setOnAttributionChangedListener(listener)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val attributed = AttributionData(attributionStatus = AttributionStatus.ATTRIBUTED, trackerToken = "manifesttracker")
        await(30_000) { attributed in received }
        // The listener receives only the attributed result, with no earlier unattributed answers.
        assertEquals(listOf(attributed), received)
        assertTrue(System.currentTimeMillis() - started >= 10_000)
        // After a relaunch, the stored attribution is delivered to a newly set listener, and the
        // next parcel carries its tracker token in the acquisition stamp.
        TestApp.launch(app)
        received.clear()
        Metrix.setOnAttributionChangedListener(listener)
        Metrix.newEvent("attributed")
        TestApp.settle(Duration.ofSeconds(60))
        await { received.isNotEmpty() }
        assertEquals(listOf(attributed), received)
        await { server.parcels.any { p -> events(p).any { it["name"] == "attributed" } } }
        val parcel = server.parcels.single { p -> events(p).any { it["name"] == "attributed" } }
        assertEquals(mapOf("trackerToken" to "manifesttracker"), meta(parcel, "acquisition"))
    }

    @Test fun deeplinkWithTokenCallsForReAttribution() {
        // The first session is paused and stopped, and 40 seconds pass so that it ends and its
        // sessionStop is sent before the link opens a new session.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        TestApp.settle(Duration.ofSeconds(40))
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("testapp://promo?metrix_token=abc"))
        Robolectric.buildActivity(MainActivity::class.java, link).setup()
        TestApp.settle(Duration.ofSeconds(60))
        val all = eventsWith("metrixMessage")
        val stop = all.single { it["type"] == "sessionStop" }
        val message = all.single { it["type"] == "metrixMessage" }
        assertEquals("deepLinkReAttribution", message["name"])
        // last_session is the stop event's timestamp, sent as a whole-number string.
        val lastSession = (stop["timestamp"] as Double).toLong().toString()
        assertEquals(mapOf("metrix_token" to "abc", "last_session" to lastSession), message["data"])
    }

    @Test fun deferredDeeplinkIsGivenToListenerAndOpened() {
        // The install referrer marks tok as a deferred deeplink, and the server maps tok to the
        // link checked below.
        InstallReferrerService.install(app, "metrix_token=tok&is_deeplink=true", 100, 200)
        val links = mutableListOf<Uri>()
        TestApp.launch(app)
        Metrix.setOnDeeplinkResponseListener(object : OnDeeplinkResponseListener {
            override fun launchReceivedDeeplink(deeplink: Uri) = links.add(deeplink)
        })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await { links.isNotEmpty() }
        assertEquals(listOf(Uri.parse("testapp://promo")), links)
        // Besides reaching the listener, the link is also started as an activity, and it resolves
        // to MainActivity.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("testapp://promo"), opened.data)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
    }

    @Test fun pendingEventsAreSentAfterRestart() {
        // Nothing is posted within 1.5 seconds, yet after the relaunch the stored event is sent,
        // so the pending event outlived the restart.
        Metrix.newEvent("pending")
        Thread.sleep(1500)
        TestApp.settle()
        assertTrue(server.parcels.isEmpty())
        TestApp.launch(app)
        TestApp.settle(Duration.ofSeconds(60))
        assertEquals(listOf("pending"), eventsWith("custom").map { it["name"] })
    }

    @Test fun legacyDatabaseGivesFirstSessionItsNumberAndUserId() {
        legacyInstall("legacy-user", 5)
        TestApp.launch(app)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = sent(1)[0]
        // The legacy previous session number 5 makes the first session number 6; the server parses
        // every number as a Double, so it reads 6.0.
        assertEquals(6.0, events(first).single { it["type"] == "sessionStart" }["sessionNum"])
        assertEquals("legacy-user", meta(first, "user")?.get("userId"))
    }

    @Test fun parcelsCarryDeviceFactsAndLocationOnlyWithPermission() {
        // Stored in uppercase; the device stamp is expected to carry it in lowercase.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "A1B2C3")
        // A known location exists from the start, but only the parcel sent after the permission is
        // granted carries it.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.7; longitude = 51.4; time = 1 })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val before = sent(1)[0]
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Making the active network a validated Wi-Fi connection changes the next parcel's
        // connectionType to wifi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        Metrix.newEvent("onWifi")
        TestApp.settle(Duration.ofSeconds(60))
        assertEquals("wifi", meta(sent(2)[1], "connection")?.get("connectionType"))
        // The install referrer data and the location permission are both set before the relaunch,
        // so the after parcel reflects both.
        InstallReferrerService.install(app, "utm_source=ads", 100, 200)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TestApp.launch(app)
        Metrix.newEvent("located")
        TestApp.settle(Duration.ofSeconds(60))
        val after = sent(3)[2]
        for (parcel in listOf(before, after)) {
            assertEquals(app.packageName, meta(parcel, "app")?.get("packageName"))
            assertEquals(Build.MODEL, meta(parcel, "device")?.get("model"))
            assertEquals("a1b2c3", meta(parcel, "device")?.get("androidId"))
            assertNotNull(meta(parcel, "connection")?.get("connectionType"))
            assertNotNull(meta(parcel, "sim"))
            assertTrue(meta(parcel, "config")?.get("timestamp") is Double)
        }
        assertEquals(mapOf("available" to false), meta(before, "referrer"))
        // The 100 and 200 passed to the referrer install come back multiplied by 1000, as
        // referralTime and ibt.
        assertEquals(mapOf("available" to true, "ibt" to 200_000.0, "referralTime" to 100_000.0, "referrer" to "utm_source=ads"),
            meta(after, "referrer"))
        // referrers holds the same referrer stamp with a store entry added.
        assertEquals(listOf(meta(after, "referrer")!! + ("store" to "google_play")), (after.body["metaData"] as Map<*, *>)["referrers"])
        assertNull(meta(before, "location")?.get("lat"))
        assertEquals(35.7, meta(after, "location")?.get("lat"))
        assertEquals(51.4, meta(after, "location")?.get("lon"))
    }
}
