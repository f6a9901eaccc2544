/*
 * Runs SDK work either on one daemon scheduling thread or on the main thread. Every entry point
 * wraps its block in logFailures. A thrown Exception is therefore logged, rather than ending the
 * task's thread or sitting unseen in a future. Blocks sent to the CPU thread run one at a time in
 * submission order, and delayed ones are slotted in when they are due.
 */
package ir.dorravo.internal

import android.os.Handler
import android.os.Looper
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The SDK's single CPU thread. SDK state is touched only from it, and its FIFO order lets the
 * start-up task run before queued API calls and lifecycle events. A daemon, so it never keeps a
 * JVM alive.
 */
private val cpu: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
    Thread(runnable, "Metrix-CPU").apply { isDaemon = true }
}

/**
 * Lazy, so the main Looper is first looked up on the first uiExecutor call.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** The CPU executor itself, e.g. as a Worker's background executor. */
internal fun cpuExecutor(): ScheduledExecutorService = cpu

internal fun cpuExecutor(block: () -> Unit) {
    cpu.execute(logFailures(block))
}

internal fun cpuExecutor(delay: Time, block: () -> Unit): ScheduledFuture<*> =
    cpu.schedule(logFailures(block), delay.toMillis(), TimeUnit.MILLISECONDS)

/** Runs [block] on the main thread. */
internal fun uiExecutor(block: () -> Unit) {
    mainHandler.post(logFailures(block))
}

/** A failing block is logged and does not reach the thread. */
private fun logFailures(block: () -> Unit) = Runnable {
    try {
        block()
    } catch (e: Exception) {
        Mlog.error("Executor", e)
    }
}
