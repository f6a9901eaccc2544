/*
 * Logs a failed attribution request with the current retry count, then schedules another request
 * on cpuThread after a delay from secondsExponentialBackoff.
 */
package ir.dorravo

import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.secondsExponentialBackoff
import ir.dorravo.utils.log.Mlog

internal class AttributionErrorHandler(
        private val owner: AttributionRetriever
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        Mlog.error("Attribution", "Failed to retrieve attribution info. Scheduling a retry", error, "Retry count" to owner.retryCount)
        // Incremented before the delay is computed, so the first retry uses a count of one.
        owner.retryCount++
        cpuThread(secondsExponentialBackoff(10, owner.retryCount), RetryAttributionTask(owner))
    }

}
