/*
 * Builds the device stamp, a flat map of OS, hardware, advertising-identifier and screen details
 * read from the helpers of the registered MetrixComponent. Because it extends
 * OneTimeComputedStamp, collectStampData runs lazily on the first access of parcelData. Every
 * later toJson call writes that cached map, so values that change while the app runs are not read
 * again.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object DeviceInfoStamp : OneTimeComputedStamp() {
    override val type: ParcelStampType = ParcelStampType.DEVICE_INFO_STAMP
    /**
     * Fixed value of the "os" key, which this stamp always reports as this platform.
     */
    private const val ANDROID = "android"

    /**
     * Throws MetrixException when no MetrixComponent is registered, so the stamp must not be
     * serialized before that exists. A lazy initializer that throws stores no value, so the next
     * access of parcelData calls this again.
     */
    override fun collectStampData(): Map<String, Any?> =
        (MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider"))
            .let {
                val deviceInfoProvider = it.deviceInfoProvider()
                val deviceInfoHelper = it.deviceInfoHelper()
                val deviceIdHelper = it.deviceIdHelper()
                val userConfiguration = it.userConfiguration()
                // imei, androidId and macAddress are wrapped in
                // userConfiguration.ifDeviceIdCollectionEnabled, which gates them on the user
                // configuration. The other identifiers are read without that gate. A null
                // googleAdvertisingInfo leaves both androidAdId and limitAdEnabled null, and
                // screen is nested as its own map.
                mapOf(
                    "os" to ANDROID,
                    "osVersionName" to deviceInfoHelper.osVersion,
                    "osVersion" to deviceInfoHelper.osVersionCode,
                    "deviceLang" to deviceInfoProvider.getDeviceLanguage(),
                    "imei" to userConfiguration.ifDeviceIdCollectionEnabled { deviceInfoProvider.getIMEI() },
                    "androidId" to userConfiguration.ifDeviceIdCollectionEnabled { deviceIdHelper.getAndroidId() },
                    "androidAdId" to deviceIdHelper.googleAdvertisingInfo?.advertisingId,
                    "limitAdEnabled" to deviceIdHelper.googleAdvertisingInfo?.isLimitAdTrackingEnabled,
                    "oaid" to deviceIdHelper.oaidInfo.oaid,
                    "limitedOaid" to deviceIdHelper.oaidInfo.isLimitedOaidTracking,
                    "facebookAttributionId" to deviceIdHelper.getFacebookAttributionId(),
                    "amazonAdvertisingId" to deviceIdHelper.getAmazonFireAdvertisingId(),
                    "amazonLimit" to deviceIdHelper.getAmazonFireLimitAdTracking(),
                    "model" to deviceInfoHelper.deviceModel,
                    "brand" to deviceInfoHelper.deviceBrand,
                    "manufacturer" to deviceInfoHelper.deviceManufacturer,
                    "board" to deviceInfoProvider.getDeviceBoard(),
                    "product" to deviceInfoProvider.getDeviceProduct(),
                    "designName" to deviceInfoProvider.getDeviceDesignName(),
                    "displayName" to deviceInfoProvider.getDeviceDisplayName(),
                    "bootloaderVersion" to deviceInfoProvider.getDeviceBootloaderVersion(),
                    "cpuAbi" to deviceInfoHelper.cpuAbiFromSupportedAbis,
                    "macAddress" to userConfiguration.ifDeviceIdCollectionEnabled { deviceInfoProvider.getMacAddress() },
                    "rooted" to deviceInfoHelper.isRooted,
                    "screen" to deviceInfoProvider.getScreenInfo().toMap()
                )
            }
}
