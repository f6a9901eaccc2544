/*
 * Fetches the Play install referrer once per install and keeps it in persistent storage.
 * startCapture opens an InstallReferrerClient connection and funnels every outcome through the
 * local end function: success, an error code, a service disconnect or an exception. That function
 * saves the details when they are present, closes the connection and completes ReferrerLifecycle.
 * getReferrerData reads the saved values and reports the referrer as unavailable until the
 * captured flag has been stored as true.
 */
package ir.dorravo.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.log.Mlog
import ir.dorravo.referrer.internal.ReferrerLifecycle
import java.util.concurrent.TimeUnit

/**
 * Suffix of every storage key, and the store name reported in ReferrerData.
 */
private const val STORE_NAME = "google_play"

/**
 * Times are in milliseconds.
 */
data class ReferrerData(
    val availability: Boolean,
    val store: String?,
    val installBeginTime: Long?,
    val referralTime: Long?,
    val referrer: String?
)

class Referrer(
    private val context: Context,
    metrixStorage: MetrixStorage,
    private val referrerLifecycle: ReferrerLifecycle
) {
    /**
     * Persisted flag. Once it is true, later starts skip the store call and return the saved
     * values.
     */
    private var captured by metrixStorage.storedBoolean("referrer_captured_$STORE_NAME", false)
    private var referrer by metrixStorage.storedString("referrer_$STORE_NAME", "")
    /**
     * Stored through storedObject as a boxed Long with a default of 0. getReferrerData returns it
     * only after a capture.
     */
    private var installBeginTime by metrixStorage.storedObject(
        "referrer_install_begin_time_$STORE_NAME", 0L, Long::class.javaObjectType
    )
    private var referralTime by metrixStorage.storedObject(
        "referrer_referral_time_$STORE_NAME", 0L, Long::class.javaObjectType
    )

    /**
     * The primary store's data; unavailable until a capture has succeeded.
     */
    fun getReferrerData(): ReferrerData =
        if (captured) ReferrerData(true, STORE_NAME, installBeginTime, referralTime, referrer.ifEmpty { null })
        else ReferrerData(false, STORE_NAME, null, null, null)

    fun getAllReferrerData(): List<ReferrerData> = listOf(getReferrerData())

    /**
     * Asks the store for the install referrer unless it was captured before. A store that cannot
     * answer leaves the referrer unavailable (asked again at the next start). Either way the capture
     * ends by completing [ReferrerLifecycle].
     */
    fun startCapture() {
        // There is nothing to fetch, but anything waiting on ReferrerLifecycle must still be
        // released.
        if (captured) return referrerLifecycle.referrerCaptureEnded()
        val client = InstallReferrerClient.newBuilder(context).build()
        // Only the first outcome counts. For example, a disconnect after a successful read neither
        // logs a warning nor completes the lifecycle a second time.
        var ended = false
        fun end(details: ReferrerDetails?, reason: Any?) {
            if (ended) return
            ended = true
            if (details != null) {
                // A null referrer string is saved as empty, which getReferrerData turns back into
                // null.
                referrer = details.installReferrer ?: ""
                // The client reports seconds and the value is stored in milliseconds, so 1000 s
                // becomes 1000000.
                installBeginTime = TimeUnit.SECONDS.toMillis(details.installBeginTimestampSeconds)
                referralTime = TimeUnit.SECONDS.toMillis(details.referrerClickTimestampSeconds)
                // Set last, after the values it vouches for have been written.
                captured = true
                Mlog.info("Referrer", "Install referrer captured", "store" to STORE_NAME, "referrer" to referrer)
            } else {
                Mlog.warn("Referrer", "Install referrer is not available", "store" to STORE_NAME, "reason" to reason)
            }
            client.endConnection()
            referrerLifecycle.referrerCaptureEnded()
        }
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // A non-OK code ends without asking for details. captured stays false, so the
                    // store is asked again at the next start.
                    if (responseCode != InstallReferrerResponse.OK) return end(null, "response code $responseCode")
                    try {
                        // Reading the details can throw, for example a RemoteException; that
                        // outcome also counts as unavailable.
                        end(client.installReferrer, null)
                    } catch (e: Exception) {
                        end(null, e)
                    }
                }

                override fun onInstallReferrerServiceDisconnected() = end(null, "service disconnected")
            })
        } catch (e: Exception) {
            // If startConnection itself throws, end still completes the lifecycle.
            end(null, e)
        }
    }
}
