/*
 * Success callback that traces the session id and number with the name and duration of the newest
 * session flow entry.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.utils.log.Mlog

internal class ActivityDurationLogger(private val durationHandler: ActivityDurationHandler) : Action {
    override fun run() = durationHandler.sessionManager.sessionIdProvider.run {
        startSession()
        Mlog.trace(
            "Session",
            "Activity duration was updated in the sessionFlow",
            "Session Id" to sessionId,
            "Session Number" to sessionNumber,
            "Activity" to durationHandler.sessionManager.sessionFlow.last().name,
            "Duration" to durationHandler.sessionManager.sessionFlow.last().duration,
        )
    }
}
