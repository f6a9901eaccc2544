/*
 * Error callback for the activity-close chain: logs the message with the session id and number,
 * plus any detail pairs when the error is a SessionException.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

internal class ActivityDurationErrorLogger(private val durationHandler: ActivityDurationHandler) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        durationHandler.sessionManager.sessionIdProvider.run {
            // Runs first so sessionId and sessionNumber are filled in before logging, if a new
            // session is pending.
            startSession()
            val exception = throwable as? SessionException
            Mlog.error(
                "Session",
                "Error trying to update activity duration in sessionFlow: " + throwable?.message,
                "Session Id" to sessionId,
                "Session Number" to sessionNumber,
                *exception?.details.orEmpty(),
            )
        }
    }
}
