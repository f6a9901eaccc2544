package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.session.SessionIdListener
import ir.dorravo.session.SessionNumberListener

/**
 * The external APIs for Metrix user to interact with SDK.
 */
object MetrixApi {

    /**
     * A helper function that returns the MetrixComponent internal instance and logs an error if it's null,
     * unless developer mode is on or no fail message is given.
     */
    internal fun getMetrixOrFail(failMessage: String?) =
        MetrixInternals.getComponent<MetrixComponent>().also {
            // The component is returned whether or not it is null, and only the logging depends on
            // the condition. Developer mode or a null or empty failMessage suppresses the error
            // log.
            if (it == null && !MetrixInternals.developerMode && !failMessage.isNullOrEmpty()) {
                Log.e("Metrix", failMessage, MetrixException("Unable to obtain the Metrix component. " +
                        "This probably means Metrix initialization has failed."))
            }
        }

    /**
     * Current session number.
     *
     * @return -1 when the Metrix component is not available.
     */
    fun getSessionNum(): Int {
        // Any exception is logged and turned into -1, so callers never see a throw.
        return try {
            getMetrixOrFail("Unable to get session number")?.sessionIdProvider()?.sessionNumber ?: -1
        } catch (ex: Exception) {
            Mlog.error("Session", "Unhandled error occurred in Metrix session api call", ex)
            -1
        }
    }

    /**
     * Current session id stored by Metrix.
     *
     * @return empty string when the Metrix component or the session id is not available.
     */
    fun getSessionId(): String {
        // Like getSessionNum, any exception gives an empty string instead of a throw.
        return try {
            getMetrixOrFail("Unable to get session id")?.sessionIdProvider()?.sessionId ?: ""
        } catch (ex: Exception) {
            Mlog.error("Session", "Unhandled error occurred in Metrix session api call", ex)
            ""
        }
    }

    /**
     * Sets a listener on current session number.
     * @param listener A [SessionNumberListener] to receive the session number on.
     */
    fun setSessionNumberListener(listener: SessionNumberListener) = cpuExecutor {
        // Every public call here follows this pattern. The work runs inside cpuExecutor. If the
        // component or the provider it returns is null, the call does nothing beyond the possible
        // error log, so the caller gets no failure signal.
        getMetrixOrFail("Unable to set session number listener")?.sessionIdProvider()?.let { sessionIdProvider ->
            sessionIdProvider.setSessionNumberListener(listener)
        }
    }

    /**
     * Sets a listener on current session id.
     * @param listener A [SessionIdListener] to receive the session id on.
     */
    fun setSessionIdListener(listener: SessionIdListener) = cpuExecutor {
        getMetrixOrFail("Unable to set session id listener")?.sessionIdProvider()?.let { sessionIdProvider ->
            sessionIdProvider.setSessionIdListener(listener)
        }
    }

    /**
     * Sends a new custom event to Metrix server.
     * @param slug A custom string for identifying the event.
     * @param customAttributes A map of String to String that you can use to pass information about the event.
     */
    fun newEvent(slug: String, customAttributes: Map<String, String>?) = cpuExecutor {
        // customAttributes may be null and is passed to newCustomEvent unchanged.
        getMetrixOrFail("Unable to send new event")?.eventCourier()?.let { eventCourier ->
            eventCourier.newCustomEvent(slug, customAttributes)
        }
    }

    /**
     * Sends a new revenue event to Metrix server.
     * @param slug A custom string for identifying the revenue.
     * @param revenue Amount of revenue
     * @param currency The currency of amount
     * @param orderId Order identifier of this revenue.
     */
    fun newRevenue(slug: String,
                   revenue: Double,
                   currency: RevenueCurrency,
                   orderId: String?) = cpuExecutor {
        // No check on revenue, currency or orderId is done at this level; they go to newRevenue
        // exactly as given.
        getMetrixOrFail("Unable to send new revenue")?.eventCourier()?.let { eventCourier ->
            eventCourier.newRevenue(slug, revenue, currency, orderId)
        }
    }

    /**
     * Sets the default tracker token.
     * @param trackerToken The tracker token.
     */
    fun setDefaultTracker(trackerToken: String) = cpuExecutor {
        getMetrixOrFail("Unable to set default tracker")?.userConfiguration()?.let { userConfiguration ->
            userConfiguration.trackerToken = trackerToken
        }
    }

    /**
     * Set the app secret fields
     * @param secretId Secret Id value
     * @param info1 Secret info1 value
     * @param info2 Secret info2 value
     * @param info3 Secret info3 value
     * @param info4 Secret info4 value
     */
    fun setAppSecret(secretId: Int, info1: Long, info2: Long, info3: Long, info4: Long) = cpuExecutor {
        // Both setAppSecret overloads share this failure message, so the log alone does not tell
        // which form was used.
        getMetrixOrFail("Setting app secret failed")?.authenticationHelper()?.let { authentication ->
            authentication.setSDKSignature(secretId, info1, info2, info3, info4)
        }
    }

    /**
     * Set the app secret fields from a single signature string
     * @param signature A string that contains all secret fields
     */
    fun setAppSecret(signature: String) = cpuExecutor {
        // The whole signature string goes to setSDKSignature as given, with no parsing at this
        // level.
        getMetrixOrFail("Setting app secret failed")?.authenticationHelper()?.let { authentication ->
            authentication.setSDKSignature(signature)
        }
    }

    /**
     * Sets the store name of the app.
     * @param store store name of the app
     */
    fun setStore(store: String) = cpuExecutor {
        getMetrixOrFail("Unable to set store")?.userConfiguration()?.let { userConfiguration ->
            userConfiguration.storeName = store
        }
    }

    /**
     * Adds the specified user attributes to be sent with events.
     * @param userAttrs user attributes that will be sent to metrix server.
     */
    fun addUserAttributes(userAttrs: Map<String, String>) = cpuExecutor {
        // These attributes are handed to the event courier as global user attributes rather than
        // being attached to a single event.
        getMetrixOrFail("Unable to add user attributes")?.eventCourier()?.let { eventCourier ->
            eventCourier.setGlobalUserAttributes(userAttrs)
        }
    }

    /**
     * Set an [OnAttributionChangeListener] to receive a call when attribution changes.
     * @param listener [OnAttributionChangeListener]
     */
    fun setOnAttributionChangedListener(listener: OnAttributionChangeListener?) = cpuExecutor {
        // A null listener is forwarded as is, just like the deeplink and userId listener setters
        // below.
        getMetrixOrFail("Setting attribution change listener failed")?.attributionManager()?.let { attributionManager ->
            attributionManager.setAttributionListenerCallback(listener)
        }
    }

    /**
     * Set an [OnDeeplinkResponseListener] to receive deeplink responses.
     * @param listener [OnDeeplinkResponseListener]
     */
    fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener?) = cpuExecutor {
        getMetrixOrFail("Setting attribution change listener failed")?.deeplinkLauncher()?.let { deeplinkLauncher ->
            deeplinkLauncher.setDeepLinkResponseListener(listener)
        }
    }

    /**
     * Set an [UserIdListener] to receive a call when the userId changes.
     * @param listener [UserIdListener]
     */
    fun setUserIdListener(listener: UserIdListener?) = cpuExecutor {
        getMetrixOrFail("Setting userId listener failed")?.userIdHolder()?.let { userIdHolder ->
            userIdHolder.setUserIdListener(listener)
        }
    }

    /**
     * Sets the push token for the device.
     * @param pushToken the push token for the device
     */
    fun setPushToken(pushToken: String?) = cpuExecutor {
        getMetrixOrFail("Unable to set push token")?.eventCourier()?.let { eventCourier ->
            eventCourier.pushTokenReceived(pushToken)
        }
    }

}
