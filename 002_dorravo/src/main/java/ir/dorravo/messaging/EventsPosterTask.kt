/*
 * A WorkManager worker that, when run, looks up the Metrix component, has it inject the
 * PostOffice, and asks that office to collect and send a parcel before reporting success.
 */
package ir.dorravo.messaging

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import java.util.concurrent.Executor

/**
 * Worker that sends parcels to the server
 */
internal class EventsPosterTask(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {

        const val TASK_ID = "metrix_events_sender_task"
    }

    lateinit var postOffice: PostOffice

    override fun doWork(): Result {
        // Throws when no component is registered, failing the run; injection must come before any
        // use of postOffice because that field is lateinit.
        val metrixComponent = MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in Session-end detector task")
        metrixComponent.inject(this)

        postOffice.collectAndSendParcel()

        return Result.success()
    }

    /**
     * Runs doWork on the CPU executor in place of WorkManager's default background executor.
     */
    override fun getBackgroundExecutor(): Executor = cpuExecutor()
}
