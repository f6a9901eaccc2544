/*
 * Keeps the install's attribution state and reports it to a listener. On a fresh install with no
 * attribution stored, it waits for a user id and then asks the network for attribution. A failure
 * or a NOT_ATTRIBUTED_YET reply schedules another try on the CPU executor, each time with a longer
 * backoff delay. Any other reply is stored and passed to the listener on the UI executor. The
 * retrieved flag and the data are kept in MetrixStorage, so they outlast restarts. A deeplink
 * launch that carries a metrix token asks for re-attribution and clears that flag.
 */
package ir.dorravo

import android.app.Activity
import android.content.Intent
import android.net.Uri

import ir.dorravo.internal.MetrixLifecycle
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.internal.utils.common.secondsExponentialBackoff
import ir.dorravo.messaging.EventCourier
import ir.dorravo.network.NetworkCourier
import ir.dorravo.session.MetrixAppLifecycleListener

internal class AttributionManager(
    private val metrixLifecycle: MetrixLifecycle,
    private val networkCourier: NetworkCourier,
    private val eventCourier: EventCourier,
    private val applicationInfoHelper: ApplicationInfoHelper,
    private val appLifecycleListener: MetrixAppLifecycleListener,
    metrixStorage: MetrixStorage
) {
    /**
     * This is set true only when a reply other than NOT_ATTRIBUTED_YET is stored, and set false
     * again when a deeplink carries a token.
     */
    private var attributionRetrieved by metrixStorage.storedBoolean("attribution_captured", false)
    var attributionData by metrixStorage.storedObject("attribution_data", AttributionData(), AttributionData::class.java)
        private set
    /**
     * This counter lives only in memory and is never reset, so every failure or not-attributed
     * reply makes the next wait longer.
     */
    private var requestRetryCount = 0
    private var attributionListener: OnAttributionChangeListener? = null

    private fun getActivityIntentData(activity: Activity): Uri? {
        val action = activity.intent.action
        // Only ACTION_VIEW intents count as deeplinks; for any other action this returns null and
        // doOnActivityCreated stops early.
        return if (action == Intent.ACTION_VIEW) {
            Mlog.debug(
                "Session",
                "activity launched by a deeplink",
                "action" to action, "data" to "${activity.intent.data}"
            )
            activity.intent.data.also {
                if (it == null)
                    Mlog.debug("Session", "deeplink intent data was null")
            }
        } else {
            Mlog.debug("Session", "activity launched normally")
            null
        }
    }

    /**
     * Extracts the metrix token from the given deeplink uri and asks for a re-attribution with it.
     */
    private fun checkForReAttribution(uri: Uri?) {
        uri ?: return
        Mlog.trace(tagName = "Attribution", message = "Extracting metrix token and calling for re-attribution", "uri" to "$uri")
        // Opaque URIs such as mailto:x have no query part, and Uri.getQueryParameter throws on
        // them, so they are skipped.
        if (uri.isOpaque) return
        val token = uri.getQueryParameter(Constants.METRIX_TOKEN_KEY) ?: return
        eventCourier.callForReAttribution(token = token)
        // Clearing the flag lets a later checkAttributionState request attribution again, as long
        // as the install still counts as fresh.
        attributionRetrieved = false
    }

    private fun requestForAttributionInfo() {
        Mlog.debug("Attribution", "Requesting for attribution info", "Retry count" to requestRetryCount)
        networkCourier.getAttributionInfo().callBy(
            { attributionInfo ->
                Mlog.debug("Attribution", "User attribution info retrieved", "Attribution Info" to attributionInfo)
                attributionInfoReceived(attributionInfo)
            },
            { failure ->
                Mlog.error("Attribution", "Failed to retrieve attribution info. Scheduling a retry", failure, "Retry count" to requestRetryCount)
                retryDataCapture()
            })
    }

    private fun attributionInfoReceived(attributionData: AttributionData) {
        // A not-yet-attributed reply is treated like a failure: nothing is stored and a retry is
        // scheduled.
        if (attributionData.attributionStatus == AttributionStatus.NOT_ATTRIBUTED_YET) {
            retryDataCapture()
        } else {
            attributionRetrieved = true
            this.attributionData = attributionData
            callAttributionListener()
        }
    }

    private fun callAttributionListener() {
        // With no listener registered, nothing is sent; the stored data is delivered later, when
        // setAttributionListenerCallback runs.
        attributionListener?.let { listener ->
            uiExecutor { listener.onAttributionChanged(attributionData) }
        }
    }

    private fun retryDataCapture() {
        requestRetryCount++
        val retryDelay = ATTRIBUTION_REQUEST_BACKOFF_BASE.secondsExponentialBackoff(requestRetryCount)
        // The delay comes from secondsExponentialBackoff with base 10 and the count that was just
        // incremented, so the first retry uses count 1.
        cpuExecutor(retryDelay) {
            requestForAttributionInfo()
        }
    }

    fun doOnActivityCreated(activity: Activity) {
        val uri = getActivityIntentData(activity) ?: return
        Mlog.trace(
            tagName = "Attribution",
            message = "Triggering re-attribution due to deeplink launch.",
            "uri" to uri.toString()
        )
        checkForReAttribution(uri)
    }

    fun checkAttributionState() {
        if (!attributionRetrieved) {
            if (applicationInfoHelper.isFreshInstall) {
                // The request is deferred until MetrixLifecycle has a user id.
                metrixLifecycle.waitForUserId(::requestForAttributionInfo)
            } else {
                Mlog.debug(tagName = "Attribution", message = "This is not considered as a fresh installation. No request for attribution will be made.")
            }
        }
    }

    fun setAttributionListenerCallback(listener: OnAttributionChangeListener?) {
        attributionListener = listener
        // A listener registered after retrieval gets the stored data at once, rather than waiting
        // for another reply.
        if (attributionRetrieved) {
            callAttributionListener()
        }
    }

    companion object {
        private const val ATTRIBUTION_REQUEST_BACKOFF_BASE = 10
    }
}
