/*
 * Last step of the resume chain, run after success or error: pushes true to the session state
 * relay.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action

internal class UpdateFinishedSignal(private val resumeHandler: ActivityResumeHandler) : Action {
    override fun run() {
        resumeHandler.sessionManager.sessionStateRelay.accept(true)
    }
}
