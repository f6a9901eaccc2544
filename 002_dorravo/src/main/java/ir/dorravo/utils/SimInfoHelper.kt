/*
 * Reads SIM and carrier details from the telephony and subscription services. Any thrown error,
 * missing service or absent permission becomes a null result, so callers must handle null from
 * every method. The telephony service is fetched once, through the application context, on first
 * use.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

class SimInfoHelper(private val context: Context) {

    private val telephonyManager: TelephonyManager? by lazy {
        // The safe cast gives null when the service is unavailable, and the callers' ?. then
        // return null too.
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    // Reads the IMSI system property through the hidden SystemProperties API
    @SuppressLint("PrivateApi")
    fun getIMSI() = try {
        // The property key is read from a static field, then passed to the static get method by
        // reflection, so the receiver argument is ignored.
        with(context.classLoader) {
            val systemProperties = loadClass("android.os.SystemProperties")
            val telephonyProperties = loadClass("android.telephony.TelephonyProperties")
            val method = systemProperties.getMethod("get", String::class.java)
            val field = telephonyProperties.getDeclaredField("PROPERTY_IMSI")
            method.invoke(systemProperties, field.get(null) as String) as String
        }
    } catch (e: Throwable) {
        null
    }


    fun getCarrier() = try {
        telephonyManager?.networkOperatorName
    } catch (e: Throwable) {
        null
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSubscriberId() = try {
        // Without READ_PHONE_STATE, the manager is never queried.
        if (PermissionChecker.hasPermission(context, PermissionChecker.READ_PHONE_STATE)) {
            telephonyManager?.subscriberId
        } else {
            null
        }
    } catch (e: Throwable) {
        null
    }

    fun getActiveSubscriptionInfoCountMax() = try {
        // SubscriptionManager exists from API 22; older devices get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val manager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            manager.activeSubscriptionInfoCountMax
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}
