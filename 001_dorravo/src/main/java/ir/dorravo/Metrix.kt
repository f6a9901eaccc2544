/*
 * Public entry point of the SDK. The session getters run on the caller's thread: they fetch the
 * MetrixComponent, start a session through its session counter, and return its number or id. They
 * return -1 or an empty string when anything is missing or throws. Every other call only wraps its
 * arguments in an action or task object and passes it to cpuThread.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixUnhandledException
import ir.dorravo.internal.cpuThread
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.utils.log.Mlog

object Metrix {

    /**
     * Current session number.
     *
     * @return -1 when the Metrix component is not available.
     */

    @JvmStatic
    fun getSessionNum(): Int {
        return try {
            val component = MetrixInternals.getComponent(MetrixComponent::class.java)
            // A missing component is only logged, not thrown, and the safe calls below then fall
            // through to -1.
            if (component == null) {
                Log.e(
                    "Metrix", "Unable to get session number",
                    MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
                )
            }
            // Gives -1 when either the component or its sessionCounter() is null.
            component
                ?.sessionCounter()
                ?.run {
                    // startSession() runs before sessionNumber is read, so this getter does more
                    // than read state.
                    startSession()
                    sessionNumber
                } ?: -1
        } catch (ex: Exception) {
            // Any Exception, including one from startSession(), is wrapped, logged and turned into
            // -1 rather than propagated.
            Mlog.wtf("Unhandled error occurred in Metrix session api call", MetrixUnhandledException(ex))
            -1
        }

    }

    /**
     * Current session id stored by Metrix.
     *
     * @return empty string when the Metrix component or the session id is not available.
     */

    @JvmStatic
    fun getSessionId(): String {
        return try {
            val component = MetrixInternals.getComponent(MetrixComponent::class.java)
            if (component == null) {
                Log.e(
                    "Metrix", "Unable to get session id",
                    MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
                )
            }
            // Same lookup as getSessionNum, except that an absent component or counter yields an
            // empty string here.
            component
                ?.sessionCounter()
                ?.run {
                    startSession()
                    sessionId
                } ?: ""
        } catch (ex: Exception) {
            Mlog.wtf("Unhandled error occurred in Metrix session api call", MetrixUnhandledException(ex))
            ""
        }
    }

    @JvmOverloads
    @JvmStatic
    fun newEvent(slug: String, customAttributes: Map<String, String>? = null) {
        cpuThread(SendEventAction(slug, customAttributes))
    }

    @JvmStatic
    @JvmOverloads
    fun newRevenue(slug: String, revenue: Double, currency: RevenueCurrency = RevenueCurrency.IRR) {
        // Java sees newRevenue(slug, revenue) with IRR as well as the form with a currency, and
        // both forward with a null orderId.
        newRevenue(slug, revenue, currency, null)
    }

    @JvmStatic
    fun newRevenue(slug: String, revenue: Double, orderId: String?) {
        // An orderId given without a currency always uses IRR.
        newRevenue(slug, revenue, RevenueCurrency.IRR, orderId)
    }

    @JvmStatic
    fun newRevenue(slug: String, revenue: Double, currency: RevenueCurrency, orderId: String?) {
        // All revenue overloads end here, the one place that queues SendRevenueAction.
        cpuThread(SendRevenueAction(slug, revenue, currency, orderId))
    }

    @JvmStatic
    fun setDefaultTracker(trackerToken: String) {
        cpuThread(SetDefaultTrackerAction(trackerToken))
    }

    @JvmStatic
    fun setAppSecret(secretId: Int, info1: Long, info2: Long, info3: Long, info4: Long) {
        cpuThread(SetSdkSignatureAction(secretId, info1, info2, info3, info4))
    }

    @JvmStatic
    fun setAppSecret(signature: String) {
        cpuThread(SetAppSecretAction(signature))
    }

    @JvmStatic
    fun setStore(store: String) {
        cpuThread(SetStoreTask(store))
    }

    @JvmStatic
    fun addUserAttributes(userAttrs: Map<String, String>) {
        cpuThread(UserAttributesTask(userAttrs))
    }

    @JvmStatic
    fun setOnAttributionChangedListener(listener: OnAttributionChangeListener?) {
        cpuThread(SetAttributionListenerAction(listener))
    }

    @JvmStatic
    fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener?) {
        cpuThread(SetDeeplinkListenerAction(listener))
    }

    @JvmStatic
    fun setUserIdListener(listener: UserIdListener?) {
        cpuThread(SetUserIdListenerTask(listener))
    }

    @JvmStatic
    fun setPushToken(pushToken: String?) {
        cpuThread(SetPushTokenAction(pushToken))
    }
}
