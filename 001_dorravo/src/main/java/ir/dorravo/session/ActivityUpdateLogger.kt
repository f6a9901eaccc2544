package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.utils.log.Mlog

internal class ActivityUpdateLogger(private val updater: ActivityResumeHandler) : Action {
    override fun run() = updater.sessionFlow.sessionIdProvider.run {
        // Ensures a session ID and number exist before they are logged with the newest flow entry.
        startSession()
        Mlog.info(
            "Session",
            "SessionFlow was updated due to activity resume",
            "Session Id" to sessionId,
            "Session Number" to sessionNumber,
            "Last Activity" to updater.sessionFlow.sessionFlow.last(),
        )
    }
}
