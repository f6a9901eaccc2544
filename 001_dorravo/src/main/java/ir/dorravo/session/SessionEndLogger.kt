/*
 * Disposable callback that logs the user session end with its id, number and full session flow,
 * starting a session first so those are set.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

internal class SessionEndLogger(private val sessionManager: SessionManager) : Consumer<Disposable> {
    override fun accept(t: Disposable?) = sessionManager.sessionIdProvider.run {
        startSession()
        Mlog.info(
            "Session",
            "User session ended",
            "Id" to sessionId,
            "Session Number" to sessionNumber,
            "Flow" to sessionManager.sessionFlow,
        )
    }
}
