package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action

internal class UpdateFinishedSignal(private val updater: ActivityResumeHandler) : Action {
    override fun run() {
        // Pushes true (foreground) whether the flow update succeeded or failed.
        updater.sessionFlow.sessionStateRelay.accept(true)
    }
}
