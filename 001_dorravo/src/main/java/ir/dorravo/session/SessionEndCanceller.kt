/*
 * Cancels the queued unique session-end work whenever a session state arrives, whatever its value.
 */
package ir.dorravo.session

import androidx.work.WorkManager
import io.reactivex.rxjava3.functions.Consumer

internal class SessionEndCanceller(private val sessionManager: SessionManager) : Consumer<Boolean> {
    override fun accept(sessionState: Boolean) {
        WorkManager
            .getInstance(sessionManager.context)
            .cancelUniqueWork(SessionEndDetectorTask.TASK_ID)
    }
}
