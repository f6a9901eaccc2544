package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.utils.log.Mlog

internal class ActivityDurationLogger(private val updater: ActivityDurationHandler) : Action {
    override fun run() = updater.sessionFlow.sessionIdProvider.run {
        startSession()
        Mlog.trace(
            "Session",
            "Activity duration was updated in the sessionFlow",
            "Session Id" to sessionId,
            "Session Number" to sessionNumber,
            "Activity" to (updater.sessionFlow.sessionFlow.last() as SessionActivity).name,
            "Duration" to (updater.sessionFlow.sessionFlow.last() as SessionActivity).duration,
        )
    }
}
