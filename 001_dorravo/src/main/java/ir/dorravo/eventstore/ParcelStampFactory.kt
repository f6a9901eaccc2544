/*
 * Builds one stamp provider for every StampType value, in the enum's declared order, and returns
 * the whole list as an already completed Single. The when is used as an expression over the enum,
 * so it must cover every value, and a new StampType without a provider will not compile.
 */
package ir.dorravo.eventstore

import io.reactivex.rxjava3.core.Single
import ir.dorravo.messaging.stamp.ParcelStamp
import ir.dorravo.sending.stamp.AcquisitionStampProvider
import ir.dorravo.sending.stamp.AppInfoStampProvider
import ir.dorravo.sending.stamp.ConfigStampProvider
import ir.dorravo.sending.stamp.ConnectionInfoStampProvider
import ir.dorravo.sending.stamp.DeviceInfoStampProvider
import ir.dorravo.sending.stamp.LocationStampProvider
import ir.dorravo.sending.stamp.ReferrerStampProvider
import ir.dorravo.sending.stamp.SimStampProvider
import ir.dorravo.sending.stamp.StampType
import ir.dorravo.sending.stamp.SystemAttributesStampProvider
import ir.dorravo.sending.stamp.UserGlobalAttributesStampProvider
import ir.dorravo.sending.stamp.UserStampProvider
import javax.inject.Inject

/**
 * Has no dependencies, and every call creates fresh provider instances.
 */
internal class ParcelStampFactory @Inject constructor() {
    fun createStamps(): Single<List<ParcelStamp>> {
        val stamps = StampType.values().map { stampType ->
            when (stampType) {
                StampType.Acquisition -> AcquisitionStampProvider()
                StampType.AppInfo -> AppInfoStampProvider()
                StampType.Referrer -> ReferrerStampProvider()
                StampType.Location -> LocationStampProvider()
                StampType.ConnectionType -> ConnectionInfoStampProvider()
                StampType.DeviceInfo -> DeviceInfoStampProvider()
                StampType.Sim -> SimStampProvider()
                StampType.User -> UserStampProvider()
                StampType.SystemAttributes -> SystemAttributesStampProvider()
                StampType.UserGlobalAttributes -> UserGlobalAttributesStampProvider()
                StampType.ConfigStampProvider -> ConfigStampProvider()
            }
        }
        // Single.just means the providers are built eagerly when createStamps is called, not when
        // the Single is subscribed.
        return Single.just(stamps)
    }
}
