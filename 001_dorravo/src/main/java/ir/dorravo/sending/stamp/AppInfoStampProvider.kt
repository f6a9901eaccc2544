/*
 * Stamp describing the installed app: version code, version name, package, install and update
 * times and installer from the component's application info helper, plus fixed sdkVersion and
 * engineName values.
 */
package ir.dorravo.sending.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal class AppInfoStampProvider : LazyMapStamp() {

    lateinit var metrix: MetrixComponent

    override fun attributes(): Map<String, Any?> {
        val mxComponent = MetrixInternals.getComponent(MetrixComponent::class.java)
                ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")

        metrix = mxComponent

        // Reads the field assigned just above, so that assignment must come first.
        val appInfoHelper = metrix.getApplicationInfoHelper()
        val appDetails = appInfoHelper.getApplicationDetails()

        // When getApplicationDetails() returns null, every key fed from appDetails maps to null
        // instead of failing.
        return mapOf(
                "versionCode" to appInfoHelper.getApplicationVersionCode(),
                "versionName" to appDetails?.appVersion,
                "packageName" to appDetails?.packageName,
                "sdkVersion" to "1.2.0-beta4",
                "fit" to appDetails?.installationTime,
                "lut" to appDetails?.lastUpdateTime,
                "engineName" to "webview",
                "installer" to appDetails?.installer
        )
    }

    override fun getStampData(): StampType = stampType

    private val stampType: StampType = StampType.APP_INFO_STAMP
}
