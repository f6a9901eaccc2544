/*
 * Receives attribution results and decides between retrying and finishing. While the status is
 * NOT_ATTRIBUTED_YET, it raises the shared retry count and schedules another request. Otherwise it
 * stores the data on the retriever and notifies the public listener.
 */
package ir.dorravo

import ir.dorravo.internal.cpuThread
import ir.dorravo.internal.uiThread
import ir.dorravo.utils.secondsExponentialBackoff
import ir.dorravo.utils.log.Mlog

internal class AttributionInfoReceiver(
        private val owner: AttributionRetriever
) : (AttributionData) -> Unit {

    override fun invoke(data: AttributionData) {
        Mlog.debug("Attribution", "User attribution info retrieved", "Attribution Info" to data)
        if (data.attributionStatus == AttributionStatus.NOT_ATTRIBUTED_YET) {
            // attribution was not received yet. try again after a few seconds
            owner.retryCount++
            cpuThread(secondsExponentialBackoff(10, owner.retryCount), RetryAttributionTask(owner))
        } else {
            // The data is stored before the listener task is queued, because that task reads
            // owner.attributionData when it runs.
            owner.attributionRetrieved = true
            owner.attributionData = data
            val publicListener = owner.attributionChangeListener
            // Notification is skipped when the app is in the background or no listener is set.
            if (owner.appState.onForeground && publicListener != null) {
                uiThread(AttributionListenerTask(publicListener, owner))
            }
        }
    }

}
