/*
 * Reports OS, hardware and screen facts. The Build-backed properties read their constants on every
 * access. Screen values come from the current resources, so they follow configuration changes. The
 * root check runs once per instance and is then cached.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import java.io.File

/** Facts about the device and its screen. */
class DeviceInfoHelper(private val context: Context) {
    val osVersion: String get() = Build.VERSION.RELEASE
    val osVersionCode: Int get() = Build.VERSION.SDK_INT
    val deviceModel: String get() = Build.MODEL
    val deviceBrand: String get() = Build.BRAND
    val deviceManufacturer: String get() = Build.MANUFACTURER
    /**
     * The first supported ABI is the device's preferred one; the result is null only when the list
     * is empty.
     */
    val cpuAbiFromSupportedAbis: String? get() = Build.SUPPORTED_ABIS.firstOrNull()

    /** A build signed with test keys, or an `su` binary found in a usual place. */
    val isRooted: Boolean by lazy {
        // A null TAGS counts as not test-keys, and a single existing path is enough to count as
        // rooted.
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
    }

    /** Width and height in pixels of the app's display area. */
    fun getScreenSize(): Point = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    fun getScreenDensity(): Int? = context.resources.displayMetrics.densityDpi

    /**
     * An undefined or any other orientation value gives null.
     */
    fun getScreenOrientation(): String? = when (context.resources.configuration.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> "portrait"
        Configuration.ORIENTATION_LANDSCAPE -> "landscape"
        else -> null
    }

    private companion object {
        val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"
        )
    }
}
