/*
 * Fetches the advertising id and its limit-tracking flag once and keeps the outcome behind a flag,
 * so a failure is never retried.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import ir.dorravo.internal.log.Mlog

data class AdvertisingInfo(val advertisingId: String?, val isLimitAdTrackingEnabled: Boolean?)

/** Google's advertising id, read once through Google Play services. */
class AdvertisingInfoProvider(private val context: Context) {
    private var fetched = false
    private var advertisingInfo: AdvertisingInfo? = null

    /**
     * Blocks on the first call off the main thread, and keeps that result, null included. Null
     * where Google Play services (or its library) is unavailable, and on the main thread before
     * that first call.
     */
    @Synchronized
    fun getAdvertisingInfo(): AdvertisingInfo? {
        // The lookup blocks, and Play services rejects it on the main thread. There the call
        // returns the kept value, which is null before any fetch.
        if (!fetched && Looper.myLooper() != Looper.getMainLooper()) {
            // Catches Throwable rather than Exception, so a missing Play services library, which
            // shows up as a linkage error, also ends as null.
            advertisingInfo = try {
                AdvertisingIdClient.getAdvertisingIdInfo(context).let {
                    AdvertisingInfo(it.id, it.isLimitAdTrackingEnabled)
                }
            } catch (e: Throwable) {
                Mlog.debug("Utils", "Advertising id is not available", "Reason" to e.toString())
                null
            }
            fetched = true
        }
        return advertisingInfo
    }
}
