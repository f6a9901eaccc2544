/*
 * Success callback for the activity-resume chain that logs the session id, number and the last
 * session flow entry, starting a session first if needed.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.utils.log.Mlog

internal class ActivityUpdateLogger(private val resumeHandler: ActivityResumeHandler) : Action {
    override fun run() = resumeHandler.sessionManager.sessionIdProvider.run {
        startSession()
        Mlog.info(
            "Session",
            "SessionFlow was updated due to activity resume",
            "Session Id" to sessionId,
            "Session Number" to sessionNumber,
            "Last Activity" to resumeHandler.sessionManager.sessionFlow.last(),
        )
    }
}
