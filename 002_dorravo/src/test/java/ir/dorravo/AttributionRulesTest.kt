package ir.dorravo

import android.net.Uri
import ir.dorravo.di.MetrixMoshi_Provider
import ir.dorravo.di.ReferrerLifecycle_Provider
import ir.dorravo.di.Referrer_Provider
import ir.dorravo.internal.LegacySupportPatch_Provider
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.MetrixLifecycle
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.lifecycle.AppState
import ir.dorravo.messaging.EventCourier_Provider
import ir.dorravo.network.NetworkCourier
import ir.dorravo.session.MetrixAppLifecycleListener_Provider
import ir.dorravo.session.SessionIdProvider
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** AttributionManager's retry and DeeplinkLauncher's referrer and redirect parsing, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AttributionRulesTest {
    /**
     * tok1 is the only token the server maps, so a referrer carrying nope resolves to nothing.
     */
    @get:Rule val rule = ServerRule(mapOf("tok1" to "promo://offer"))
    private val app get() = RuntimeEnvironment.getApplication()
    private val storage by lazy { MetrixStorage(app, MetrixMoshi_Provider.get()) }
    private val lifecycle by lazy { MetrixLifecycle(app) }
    private val user by lazy { UserInfoHolder(lifecycle, LegacySupportPatch_Provider.get(), AppState(), storage) }
    private val courier by lazy { NetworkCourier(user, Authentication(), MetrixMoshi_Provider.get()) }

    @Before fun started() = TestApp.settle()

    /** Posts a parcel of another device straight to the stand-in; returns the user id it gives. */
    private fun knownUser(): String {
        // Talks HTTP directly instead of going through NetworkCourier. It registers a different
        // device whose systemAttr carries trackerToken tt, and the regex then pulls userId out of
        // the JSON reply.
        val post = URL("${rule.server.url}/v3/engagement_event").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.setRequestProperty("X-Application-Id", MetrixGlobals.appId)
        post.outputStream.use { it.write("""{"metaData":{"device":{"androidId":"rules"},"systemAttr":{"trackerToken":"tt"}}}""".toByteArray()) }
        return Regex("\"userId\":\"([^\"]+)\"").find(post.inputStream.readBytes().decodeToString())!!.groupValues[1]
    }

    @Test fun notAttributedYetIsAskedAgainAfterTheBackoff() {
        val manager = AttributionManager(lifecycle, courier, EventCourier_Provider.get(), ApplicationInfoHelper(app),
            MetrixAppLifecycleListener_Provider.get(), storage)
        val got = mutableListOf<Pair<Long, AttributionData>>()
        manager.setAttributionListenerCallback(object : OnAttributionChangeListener {
            override fun onAttributionChanged(attributionData: AttributionData) { got += System.currentTimeMillis() to attributionData }
        })
        // Taken before the first check, so the measured gap covers the whole wait until the retry.
        val asked = System.currentTimeMillis()
        onCpu {
            manager.checkAttributionState()
            user.updateUserId("unknown")
        }
        // A user the server knows replaces the first id in a separate CPU task, so the retry that
        // follows can come back attributed.
        onCpu { user.updateUserId(knownUser()) }
        waitUntil(15_000) { got.isNotEmpty() }
        // The retry must wait out the backoff: at least 9.5 s after the first ask, with the 15 s
        // wait above as the upper bound.
        assertTrue("retried after ${got[0].first - asked} ms", got[0].first - asked >= 9_500)
        assertEquals(listOf(AttributionStatus.ATTRIBUTED), got.map { it.second.attributionStatus })
        // Read through onCpu, the same executor the manager's other calls ran on; tt is the
        // tracker token knownUser posted.
        assertEquals("tt", onCpu { manager.attributionData.trackerToken })
    }

    private val sessions by lazy { SessionIdProvider(storage) }
    private val opened = mutableListOf<Uri>()

    /** A DeeplinkLauncher whose listener records what it is given, after resolving [referrer]. */
    private fun resolve(referrer: String, foreground: Boolean = true) = DeeplinkLauncher(sessions, courier,
        ReferrerLifecycle_Provider.get(), Referrer_Provider.get(), app, AppState().apply { resumedActivities = if (foreground) 1 else 0 }, storage
    ).apply {
        responseListener = object : OnDeeplinkResponseListener {
            // Records every URI it is offered and returns false.
            override fun launchReceivedDeeplink(deeplink: Uri): Boolean = false.also { opened += deeplink }
        }
        // Resolution starts on the CPU executor, but any server lookup it triggers completes
        // later, so callers must wait for its effect.
        onCpu { resolveDeeplink(referrer) }
    }

    /**
     * resolve("") serves only as a receiver for the isDeeplinkUrl extension.
     */
    @Test fun deeplinkReferrerNeedsBothMarkersAndAnAmpersand() = with(resolve("")) {
        assertTrue("metrix_token=a&is_deeplink=true".isDeeplinkUrl())
        assertFalse("metrix_token=a&is_deeplink=false".isDeeplinkUrl())
        assertFalse("utm_source=x&is_deeplink=true".isDeeplinkUrl())
        assertFalse("metrix_token=a;is_deeplink=true".isDeeplinkUrl())
    }

    @Test fun firstTokenOfTheDecodedReferrerResolvesToTheRedirectsSchemeAndHost() {
        // Percent-encoded, so the markers appear only after decoding:
        // utm_source=s&metrix_token=tok1&metrix_token=tok2&is_deeplink=true. Only tok1 is mapped,
        // so the first token must be the one used.
        val referrer = "utm_source=s%26metrix_token%3Dtok1%26metrix_token%3Dtok2%26is_deeplink%3Dtrue"
        // Three launchers that must never launch: one with the app in the background, one with
        // session number 1 (reset to -1 afterwards), and one with a token the server does not map.
        val skipped = listOf(
            resolve(referrer, foreground = false),
            sessions.run { setCurrentSessionNum(1); resolve(referrer).also { setCurrentSessionNum(-1) } },
            resolve("metrix_token=nope&is_deeplink=true")
        )
        resolve(referrer)
        waitUntil { opened.isNotEmpty() }
        // Waits a little longer and settles again, so a late launch from a skipped launcher would
        // still show up in opened.
        Thread.sleep(300)
        TestApp.settle()
        assertEquals(listOf(Uri.parse("promo://offer")), opened)
        // None of the skipped launchers kept a URI pending for later either.
        assertEquals(listOf(null, null, null), skipped.map { it.pendingUri })
    }
}
