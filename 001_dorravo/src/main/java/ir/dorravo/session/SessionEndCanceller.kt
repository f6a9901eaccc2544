package ir.dorravo.session

import androidx.work.WorkManager
import io.reactivex.rxjava3.functions.Consumer

internal class SessionEndCanceller(private val sessionFlow: SessionManager) : Consumer<Boolean> {
    override fun accept(sessionState: Boolean) {
        WorkManager
            .getInstance(sessionFlow.context)
            .cancelUniqueWork("metrix_session_end_detector")
    }
}
