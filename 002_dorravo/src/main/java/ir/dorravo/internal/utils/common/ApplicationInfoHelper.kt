/*
 * Reads the host app's version, install times and installer from PackageManager. Nothing is
 * cached: each call looks up the PackageInfo again. A failed lookup turns every result into null,
 * or into false for isFreshInstall.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

data class ApplicationDetail(
    val appVersion: String?,
    val packageName: String,
    /** Epoch millis. */
    val installationTime: Long,
    /** Epoch millis. */
    val lastUpdateTime: Long,
    /** Package name of the store that installed the app, if known. */
    val installer: String?
)

/** Facts about the host app, from its [PackageInfo]. */
class ApplicationInfoHelper(private val context: Context) {

    /** True until the app is updated for the first time. */
    val isFreshInstall: Boolean
        get() = packageInfo()?.let { it.firstInstallTime == it.lastUpdateTime } ?: false

    /**
     * Uses longVersionCode from API 28 on; on earlier versions the int versionCode is widened to
     * Long.
     */
    fun getApplicationVersionCode(): Long? = packageInfo()?.let {
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong()
    }

    fun getApplicationDetails(): ApplicationDetail? = packageInfo()?.let {
        ApplicationDetail(
            appVersion = it.versionName,
            packageName = it.packageName,
            installationTime = it.firstInstallTime,
            lastUpdateTime = it.lastUpdateTime,
            installer = getInstaller()
        )
    }

    /**
     * Flags 0 is enough because only basic fields are read; a failure gives null instead of
     * throwing.
     */
    private fun packageInfo(): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        null
    }

    /**
     * Uses getInstallSourceInfo from API 30 on and the deprecated getInstallerPackageName before
     * that. Any failure, such as an unknown package, gives null.
     */
    @Suppress("DEPRECATION")
    private fun getInstaller(): String? = try {
        val packageManager = context.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            packageManager.getInstallerPackageName(context.packageName)
        }
    } catch (e: Exception) {
        null
    }
}
