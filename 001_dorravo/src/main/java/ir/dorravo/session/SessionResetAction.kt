package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action

internal class SessionResetAction(private val sessionManager: SessionManager) : Action {
    /**
     * Ends the session: the next startSession call makes a fresh ID and increments the stored
     * number.
     */
    override fun run() {
        // reset session flow
        sessionManager.sessionFlow.clear()

        // clear lifecycle listeners
        sessionManager.appLifecycleListener.listeners.clear()

        // mark that a new session id and number are needed
        sessionManager.sessionIdProvider.needsNewSession = true

        // Store the last session end time
        sessionManager.lastSessionHolder.lastSessionEndTime = sessionManager.activityPauseTime
    }
}
