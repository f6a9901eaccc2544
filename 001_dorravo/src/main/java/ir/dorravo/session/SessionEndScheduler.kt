/*
 * Queues a one-time SessionEndDetectorTask after the server config's session end threshold, tagged
 * with the session-end id, default work tag and current session number.
 */
package ir.dorravo.session

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.Constants
import java.util.concurrent.TimeUnit

internal class SessionEndScheduler(private val sessionManager: SessionManager) : Consumer<Boolean> {
    override fun accept(sessionState: Boolean) {
        val workRequest = OneTimeWorkRequest.Builder(SessionEndDetectorTask::class.java)
            .addTag(SESSION_END_TAG)
            .addTag(METRIX_TAG)
            .addTag("SessionNumber: ${sessionManager.sessionIdProvider.run { startSession(); sessionNumber }}")
            .setInitialDelay(
                sessionManager.serverConfig.config.sessionEndThreshold.toMillis(),
                TimeUnit.MILLISECONDS,
            )
            .build()

        // REPLACE drops any earlier queued detector and restarts the delay, so only the latest one
        // can fire.
        WorkManager
            .getInstance(sessionManager.context)
            .beginUniqueWork(SESSION_END_TAG, ExistingWorkPolicy.REPLACE, workRequest)
            .enqueue()
    }

    private companion object {
        private const val SESSION_END_TAG = SessionEndDetectorTask.TASK_ID
        private const val METRIX_TAG = Constants.DEFAULT_WORK_TAG
    }
}
