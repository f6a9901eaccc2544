package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action

internal class SessionResetAction(private val sessionFlow: SessionManager) : Action {
    /**
     * Ends the session: the next startSession call makes a fresh ID and increments the stored
     * number.
     */
    override fun run() {
        // reset session flow
        sessionFlow.sessionFlow.clear()

        // clear lifecycle listeners
        sessionFlow.appLifecycleListener.listeners.clear()

        // mark that a new session id and number are needed
        sessionFlow.sessionIdProvider.needsNewSession = true

        // Store the last session end time
        sessionFlow.lastSessionHolder.lastSessionEndTime = sessionFlow.activityPauseTime
    }
}
