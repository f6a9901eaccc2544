/*
 * Runs as a WorkManager worker. It ends the session through SessionProvider when it runs while the
 * app is in the background, and only logs a warning when the app is in the foreground. Either way
 * it reports success. Its two lateinit fields are filled by injection at the start of doWork. Work
 * runs on the executor from cpuExecutor.
 */
package ir.dorravo.session

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.lifecycle.AppState
import java.util.concurrent.ExecutorService

internal class SessionEndDetectorTask(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    companion object {
        const val TASK_ID = "metrix_session_end_detector"
    }

    /**
     * Warning: Lateinit properties are initialized in [doWork] function
     */
    lateinit var sessionProvider: SessionProvider
    lateinit var appState: AppState
    override fun doWork(): Result {

        // Injection must happen before either field is read below. A missing component throws
        // instead of returning a failure result.
        MetrixInternals.getComponent(MetrixComponent::class.java)?.inject(this)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in Session-end detector task")
        if (!appState.onForeground) sessionProvider.endSession()
        else Mlog.warn("Session", "Session-end detector has been run while app is on foreground, session will not be ended")

        return Result.success()
    }

    override fun getBackgroundExecutor(): ExecutorService = cpuExecutor()
}
