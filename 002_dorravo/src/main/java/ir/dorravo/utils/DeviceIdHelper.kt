/*
 * Collects device and advertising identifiers from several sources: Google advertising info
 * fetched once on first access, an OAID refetched until it is available, Amazon settings read only
 * on Amazon hardware, the Facebook app's attribution provider, and the Android ID. String values
 * are lowercased by the shared toLowerCase helper.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings
import ir.dorravo.internal.utils.common.AdvertisingInfo
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.toLowerCase
import ir.dorravo.utils.oaid.OpenDeviceIdentifierClient

internal class DeviceIdHelper(
    private val context: Context,
    private val openDeviceIdentifierClient: OpenDeviceIdentifierClient,
    advertisingInfoProvider: AdvertisingInfoProvider,
) {
    /**
     * Lazy stores whatever the provider returns on the first read, null included, so the provider
     * is not queried again.
     */
    val googleAdvertisingInfo: AdvertisingInfo? by lazy { advertisingInfoProvider.getAdvertisingInfo() }

    var oaidInfo: OaidInfo = OaidInfo()
        private set

    fun refreshOaidInfo() {
        // Once an available OAID is held it is kept, and fetching repeats only while the held
        // value reports notAvailable.
        if (oaidInfo.notAvailable()) {
            oaidInfo = openDeviceIdentifierClient.getOaidInfo()
        }
    }

    fun getAmazonFireAdvertisingId(): String? {
        return if (Build.MANUFACTURER == "Amazon") {
            Settings.Secure.getString(
                context.contentResolver,
                "advertising_id"
            )
                .toLowerCase()
        } else null
    }

    fun getFacebookAttributionId(): String? {
        return try {
            context.contentResolver.query(
                Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                arrayOf("aid"),
                null,
                null,
                null
            )?.let { cursor ->
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    // Non-local return from the inline let, so the whole function yields null when
                    // the provider returns no rows.
                    return null
                }
                cursor.getString(cursor.getColumnIndex("aid"))
                    .also { cursor.close() }
                    .toLowerCase()
            }
        } catch (e: Throwable) {
            // Any exception from the query or the cursor reads yields null.
            null
        }
    }

    fun getAmazonFireLimitAdTracking(): Int? {
        return if (Build.MANUFACTURER == "Amazon") {
            // The value 2 is returned when the setting does not exist.
            Settings.Secure.getInt(
                context.contentResolver,
                "limit_ad_tracking",
                2
            )
        } else null
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
            .toLowerCase()
    }
}
