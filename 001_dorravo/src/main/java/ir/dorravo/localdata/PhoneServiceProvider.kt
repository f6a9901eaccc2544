/*
 * Exposes the telephony service, looked up from the application context on first access and
 * cached; it is null if the system returns no TelephonyManager.
 */
package ir.dorravo.localdata

import android.content.Context
import android.telephony.TelephonyManager
import javax.inject.Inject

internal class PhoneServiceProvider @Inject constructor(val context: Context) {
    private val telephonyManagerLazy: Lazy<TelephonyManager?> = lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
            as? TelephonyManager}
    val telephonyManager get() = telephonyManagerLazy.value
}
