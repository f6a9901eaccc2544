/*
 * Focused checks of the request signature built by Authentication, the appId check in AppManifest,
 * MetrixStorage delegates and lists across instances, and the OAID client asking again after a
 * blank first answer. Secrets are given both as five numbers and in the string form made by
 * secret, which Base64-encodes the JSON and enciphers it with an app id; both routes must produce
 * the same header. The OAID test gives the client a context whose bindService connects at once to
 * a local Binder, so the whole exchange runs synchronously.
 */
package ir.dorravo

import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Parcel
import android.util.Base64
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.utils.common.ManifestReader
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.millis
import ir.dorravo.session.SessionActivity
import ir.dorravo.utils.Encipher
import ir.dorravo.utils.oaid.OpenDeviceIdentifierClient
import ir.dorravo.utils.oaid.OpenDeviceIdentifierConnector
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Authentication's signature, AppManifest's appId check, MetrixStorage across instances and the OAID client's second read. */
@RunWith(RobolectricTestRunner::class)
class SetupRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Three device values of mixed types; their sorted keys a, b and c let each signature number
     * pick a value by index modulo 3.
     */
    private val device = mapOf<String, Any?>("b" to "x", "a" to 1, "c" to true)

    @Before fun started() = TestApp.settle()

    /**
     * 10 is the timestamp that goes into the signed text.
     */
    private fun header(auth: Authentication) = auth.getAuthenticationValue(device, 10)
    private fun secret(json: String, appId: String = MetrixGlobals.appId) =
        Encipher.cipherText(Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP), appId)

    @Test fun signatureHashesTimestampInfosAndTheDeviceValuesTheyPick() {
        val auth = Authentication()
        // No header is produced until a secret is set.
        assertNull(header(auth))
        auth.setSDKSignature(7, 1, 2, 3, 4)
        // sorted keys a, b, c; picks 10%3, 1%3, 2%3, 3%3, 4%3 = b, b, c, a, b
        val hash = "%064X".format(BigInteger(1, MessageDigest.getInstance("SHA-256").digest("101234xxtrue1x".toByteArray())))
        // The header carries the secret id, the 64-digit uppercase SHA-256 hex, the algorithm and
        // the list of signed parts.
        val expected = "Signature secret_id=\"7\", signature=\"$hash\", algorithm=\"SHA-256\", headers=\"timestamp app_secret metaData.device\""
        assertEquals(expected, header(auth))
        // The same values given in string form produce an identical header.
        val fromString = Authentication().apply { setSDKSignature(secret("""{"secretId":7,"info1":1,"info2":2,"info3":3,"info4":4}""")) }
        assertEquals(expected, header(fromString))
    }

    @Test fun invalidSecretsAreRejectedAndTheEarlierOneStays() {
        // A secretId of 1 with all infos 0 is accepted, so infos may be zero while the calls below
        // show that a zero secretId and negative infos are refused.
        val auth = Authentication().apply { setSDKSignature(1, 0, 0, 0, 0) }
        val before = header(auth)
        val valid = """{"secretId":7,"info1":1,"info2":2,"info3":3,"info4":4}"""
        // Each call throws: a zero secretId, a negative info, JSON that lacks fields, a secret
        // enciphered for another app id, and text that is not a secret at all.
        listOf(
            { auth.setSDKSignature(0, 1, 1, 1, 1) },
            { auth.setSDKSignature(1, -1, 0, 0, 0) },
            { auth.setSDKSignature(1, 0, -1, 0, 0) },
            { auth.setSDKSignature(1, 0, 0, -1, 0) },
            { auth.setSDKSignature(1, 0, 0, 0, -1) },
            { auth.setSDKSignature(secret("""{"secretId":7,"info1":1}""")) },
            { auth.setSDKSignature(secret(valid, appId = "otherapp")) },
            { auth.setSDKSignature("not a secret") }
        ).forEach { assertThrows(Exception::class.java) { it() } }
        // The failed calls leave the earlier signature in place.
        assertEquals(before, header(auth))
    }

    @Test fun missingOrBlankAppIdStopsTheManifestRead() {
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        // Both a blank and a missing appId make extractManifestData throw, and the config's
        // tracker token keeps its empty default.
        listOf("  ", null).forEach { appId ->
            if (appId == null) meta.remove(AppManifest.MANIFEST_KEY_APP_ID) else meta.putString(AppManifest.MANIFEST_KEY_APP_ID, appId)
            val config = UserConfiguration()
            assertThrows(MetrixManifestException::class.java) { AppManifest(ManifestReader(app), config, Authentication()).extractManifestData() }
            assertEquals("", config.trackerToken)
        }
        // The global appId keeps its earlier value despite the failed reads.
        assertEquals("testappid", MetrixGlobals.appId)
    }

    @Test fun storedValuesAndListsSurviveANewInstance() {
        val first = MetrixStorage(app, extendedMoshi())
        // The delegates read and write storage by key and fall back to the given default when
        // nothing is stored.
        var number by first.storedInt("number", -1)
        var text by first.storedString("text", "")
        var time by first.storedObject("time", 0L.millis, Time::class.java)
        number = 3
        text = "x"
        time = Time(5, TimeUnit.SECONDS)
        // After A is removed and B's duration changed, save writes the list, and the second
        // instance sees only B with duration 7.
        first.createStoredList("flow", SessionActivity::class.java).apply {
            add(SessionActivity("A", 1L.millis, 1L.millis, 0))
            add(SessionActivity("B", 2L.millis, 2L.millis, 0))
            removeAt(0)
            last().duration = 7
            save()
        }
        val second = MetrixStorage(app, extendedMoshi())
        val number2 by second.storedInt("number", -1)
        val text2 by second.storedString("text", "")
        val time2 by second.storedObject("time", 0L.millis, Time::class.java)
        // Time round-trips through the Moshi adapter, so 5 seconds reads back as 5000 ms.
        assertEquals(Triple(3, "x", 5000L), Triple(number2, text2, time2.toMillis()))
        val flow = second.createStoredList("flow", SessionActivity::class.java)
        assertEquals(listOf("B" to 7L), flow.map { it.name to it.duration })
        // An unparsable value under the time key makes the next read fall back to the 0 default,
        // and the change shows through time2, so each read goes back to storage.
        app.getSharedPreferences(MetrixStorage.STORAGE_NAME, 0).edit().putString("time", "garbage").commit()
        assertEquals(0L, time2.toMillis())
    }

    @Test fun aBlankOaidIsReadAgainFromTheConnectedService() {
        // The service answers blank the first time and oaid-1 the second, so a value comes back
        // only if the client asks again.
        val answers = ArrayDeque(listOf("", "oaid-1"))
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                reply!!.writeNoException()
                // Only the first transaction code returns the id string; any other call is
                // answered with 0.
                if (code == FIRST_CALL_TRANSACTION) reply.writeString(answers.removeFirst()) else reply.writeInt(0)
                return true
            }
        }
        val device = object : ContextWrapper(app) {
            // Connecting inside bindService makes the binder available before bindService returns.
            override fun bindService(service: Intent, conn: ServiceConnection, flags: Int) =
                true.also { conn.onServiceConnected(null, binder) }
        }
        assertEquals("oaid-1", OpenDeviceIdentifierClient(OpenDeviceIdentifierConnector(app), device).getOaidInfo().oaid)
    }
}
