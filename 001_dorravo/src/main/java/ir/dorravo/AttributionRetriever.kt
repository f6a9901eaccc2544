/*
 * Requests attribution info from the network API for the configured app and current user, and
 * keeps attribution state in persistent storage. Results are observed on the cpuThread scheduler
 * and passed to AttributionErrorHandler or AttributionInfoReceiver. Both are built with this
 * retriever, so they can reach its fields and listener.
 */
package ir.dorravo

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.cpuThread
import ir.dorravo.core.AppConfig
import ir.dorravo.core.MetrixLifecycle
import ir.dorravo.eventstore.EventCourier
import ir.dorravo.lifecycle.AppState
import ir.dorravo.api.ApiProvider
import ir.dorravo.session.ActivityTracker
import ir.dorravo.utils.ApplicationInfoHelper
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.subscribeBy
import javax.inject.Inject

private const val ATTRIBUTION_CAPTURED = "attribution_captured"
private const val ATTRIBUTION_DATA = "attribution_data"

internal class AttributionRetriever @Inject constructor(
    val metrixLifecycle: MetrixLifecycle,
    val networkCourier: ApiProvider,
    val eventCourier: EventCourier,
    val applicationInfoHelper: ApplicationInfoHelper,
    val appLifecycleListener: ActivityTracker,
    val appState: AppState,
    metrixStorage: MetrixStorage
) {
    /**
     * Backed by metrixStorage under its key, so the flag outlives this instance; false is the
     * default when nothing is stored.
     */
    var attributionRetrieved: Boolean by metrixStorage.storedBoolean(ATTRIBUTION_CAPTURED, false)
    /**
     * Held in memory only, so it starts at zero for each new instance; here it is only read for
     * the log line.
     */
    var retryCount: Int = 0
    /**
     * Persisted as an object under its key, with a fresh AttributionData() as the default.
     */
    var attributionData: AttributionData by metrixStorage.storedObject(
        ATTRIBUTION_DATA, AttributionData(), AttributionData::class.java
    )

    var attributionChangeListener: OnAttributionChangeListener? = null

    fun requestAttribution() {
        Mlog.debug("Attribution", "Requesting for attribution info", "Retry count" to retryCount)
        networkCourier.api
            .fetchAttribution(
                AppConfig.appId,
                networkCourier.userInfoHolder.getCurrentUser()
            )
            .observeOn(cpuThread())
            .subscribeBy(
                onError = AttributionErrorHandler(this),
                onSuccess = AttributionInfoReceiver(this)
            )
    }
}
