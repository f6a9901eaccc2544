/*
 * Base type of every stamp, which has a ParcelStampType and writes itself to a Moshi JsonWriter.
 * The companion resolves a stamp type to its singleton stamp object.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.stamp.ParcelStampType.*

abstract class ParcelStamp {
    abstract val type: ParcelStampType
    abstract fun toJson(moshi: Moshi, writer: JsonWriter)

    companion object {
        // The when has no else branch, so adding a ParcelStampType constant fails to compile until
        // it is mapped here. Each call returns the same object instance for a given type.
        fun getStampByType(type: ParcelStampType): ParcelStamp = when (type) {
            ACQUISITION_INFO_STAMP -> AcquisitionStamp
            APP_INFO_STAMP -> AppInfoStamp
            REFERRER_INFO_STAMP -> ReferrerInfoStamp
            LOCATION_INFO_STAMP -> LocationInfoStamp
            CONNECTION_INFO_STAMP -> ConnectionInfoStamp
            DEVICE_INFO_STAMP -> DeviceInfoStamp
            SIM_INFO_STAMP -> SimInfoStamp
            USER_INFO_STAMP -> UserInfoStamp
            SYSTEM_ATTRIBUTES_STAMP -> SystemAttributesStamp
            USER_GLOBAL_ATTRIBUTES_STAMP -> UserGlobalAttributesStamp
            CONFIG_STAMP -> ConfigStamp
            REFERRERS_LIST_STAMP -> ReferrersListStamp
        }
    }
}
