/*
 * Passes the current session flow and last activity pause time to the event courier's
 * saveSessionEnd.
 */
package ir.dorravo.session

import java.util.concurrent.Callable

internal class SessionEndSaveCallable(private val sessionManager: SessionManager) : Callable<Unit> {
    override fun call() = sessionManager.eventCourier.saveSessionEnd(
        sessionManager.sessionFlow,
        sessionManager.activityPauseTime,
    )
}
