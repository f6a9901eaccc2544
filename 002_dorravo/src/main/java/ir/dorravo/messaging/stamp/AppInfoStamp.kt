/*
 * Builds the app info stamp from the MetrixComponent's ApplicationInfoHelper, combining the
 * version code, fields of the application details and two fixed values into one map, and throws
 * MetrixException when no component is available.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.Constants
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.utils.common.ApplicationInfoHelper

object AppInfoStamp : OneTimeComputedStamp() {
    override val type = ParcelStampType.APP_INFO_STAMP
    override fun collectStampData(): Map<String, Any?> {
        MetrixInternals.getComponent(MetrixComponent::class.java)?.let {
            val helper: ApplicationInfoHelper = it.applicationInfoHelper()
            // appDetail may be null; its six keys are then still present with null values, while
            // versionCode comes from a separate helper call and is unaffected.
            val appDetail = helper.getApplicationDetails()
            // sdkVersion and engineName are fixed values, so they are the same on every call.
            return mapOf(
                "versionCode" to helper.getApplicationVersionCode(),
                "versionName" to appDetail?.appVersion,
                "packageName" to appDetail?.packageName,
                "sdkVersion" to "1.6.0",
                "fit" to appDetail?.installationTime,
                "lut" to appDetail?.lastUpdateTime,
                "engineName" to Constants.MetrixInfo.ENGINE_NAME,
                "installer" to appDetail?.installer
            )
        } ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
    }
}
