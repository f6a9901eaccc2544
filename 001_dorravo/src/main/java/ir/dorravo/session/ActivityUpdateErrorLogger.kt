/*
 * Error callback for the activity-resume chain that logs the throwable itself with the session id
 * and number, adding detail pairs only when it is a SessionException.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

internal class ActivityUpdateErrorLogger(private val resumeHandler: ActivityResumeHandler) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        resumeHandler.sessionManager.sessionIdProvider.run {
            // Ensures sessionId and sessionNumber are set before they are logged.
            startSession()
            val exception = throwable as? SessionException
            Mlog.error(
                "Session",
                "Error trying to update session flow on activity resume",
                throwable,
                "Session Id" to sessionId,
                "Session Number" to sessionNumber,
                *exception?.details.orEmpty(),
            )
        }
    }
}
