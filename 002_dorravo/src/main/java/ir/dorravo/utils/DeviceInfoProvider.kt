/*
 * Reads hardware, build, locale, screen and network details of the device. Build fields and the
 * locale language are lowercased by the shared toLowerCase helper. Screen data merges
 * DeviceInfoHelper measurements with values decoded from the screenLayout bit field. The MAC
 * address and IMEI are read only after their permission check passes, and any exception while
 * reading them gives null. The telephony and Wi-Fi services are fetched on first use and then
 * reused.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.internal.utils.common.toLowerCase
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

internal class DeviceInfoProvider(
    private val context: Context,
    private val deviceInfoHelper: DeviceInfoHelper,
) {
    private val telephonyManager by lazy {
        // The as? cast gives null instead of an exception if the service is missing or of another
        // type, so callers reach it through ?.
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    private val wifiManager by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    }

    private fun getScreenLayoutSize(): Int? {
        // Masking keeps only the size bits, so for example SCREENLAYOUT_SIZE_LARGE maps to 3, and
        // an undefined size gives null.
        return when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> 1
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> 2
            Configuration.SCREENLAYOUT_SIZE_LARGE -> 3
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> 4
            else -> null
        }
    }

    private fun getScreenFormat(): String? {
        // The same field is masked for the long bits, and an undefined value gives null.
        return when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_LONG_MASK) {
            Configuration.SCREENLAYOUT_LONG_NO -> "normal"
            Configuration.SCREENLAYOUT_LONG_YES -> "long"
            else -> null
        }
    }

    fun getDeviceBoard(): String? = Build.BOARD.toLowerCase()

    fun getDeviceProduct(): String? = Build.PRODUCT.toLowerCase()

    fun getDeviceDesignName(): String? = Build.DEVICE.toLowerCase()

    fun getDeviceDisplayName(): String? = Build.DISPLAY.toLowerCase()

    fun getDeviceBootloaderVersion(): String? = Build.BOOTLOADER.toLowerCase()

    fun getDeviceLanguage(): String? = Locale.getDefault().displayLanguage.toLowerCase()

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getMacAddress(): String? {
        if (!PermissionChecker.hasPermission(context, PermissionChecker.ACCESS_WIFI_STATE)) return null
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android M and newer, the address is taken from the wlan0 network interface
                // instead of WifiManager.
                Collections.list(NetworkInterface.getNetworkInterfaces())
                    .firstOrNull { it.name.equals("wlan0", true) }
                    ?.hardwareAddress?.joinToString("") { "%02X:".format(it) }?.let {
                        // Each byte becomes two uppercase hex digits plus a colon, so bytes 0A and
                        // FF give "0A:FF:", and dropLast removes the trailing colon to leave
                        // "0A:FF". An empty address array gives null.
                        if (it.isEmpty()) null else it.dropLast(1)
                    }
            } else {
                wifiManager?.connectionInfo?.macAddress.toLowerCase()
            }
        } catch (e: Throwable) {
            null
        }
    }

    fun getScreenInfo(): ScreenInfo =
        deviceInfoHelper.getScreenSize().run {
            ScreenInfo(
                layoutSize = getScreenLayoutSize(),
                width = x,
                height = y,
                density = deviceInfoHelper.getScreenDensity(),
                orientation = deviceInfoHelper.getScreenOrientation(),
                screenFormat = getScreenFormat(),
            )
        }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(): String? {
        if (!PermissionChecker.hasPermission(context, PermissionChecker.READ_PHONE_STATE)) return null
        return try {
            // API 26 and newer read TelephonyManager.imei, and older versions read the deviceId
            // property.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                telephonyManager?.imei
            else
                telephonyManager?.deviceId
        } catch (e: Throwable) {
            null
        }
    }
}
