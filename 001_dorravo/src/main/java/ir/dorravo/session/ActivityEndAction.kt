/*
 * Last step of the activity-close chain, run after success or error: sets activityPauseTime from
 * now() and pushes false to the session state relay.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.utils.now

internal class ActivityEndAction(private val durationHandler: ActivityDurationHandler) : Action {
    override fun run() {
        durationHandler.sessionManager.apply {
            activityPauseTime = now()
            sessionStateRelay.accept(false)
        }
    }
}
