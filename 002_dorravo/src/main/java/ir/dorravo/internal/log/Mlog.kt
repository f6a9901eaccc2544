/*
 * Formats SDK log lines and writes them to Android's Log, either directly through the level
 * methods or through a LogBuilder. A LogBuilder can also join a shared aggregation window keyed by
 * a string. The first entry for a key schedules a flush on the CPU executor, and later entries
 * only join the list. The flush then writes one entry for the whole window.
 */
package ir.dorravo.internal.log

import android.util.Log
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.utils.common.Time

/**
 * The SDK's log, written to [Log] under the tag "Metrix" as "[tag] message  {key=value, ...}".
 * `warn` and `error` are also builders, e.g. `Mlog.warn.message(..).withTag(..).log()`.
 */
internal object Mlog {
    private const val LOG_TAG = "Metrix"

    fun trace(tagName: String, message: String, vararg data: Pair<String, Any?>) =
        write(Log.VERBOSE, tagName, message, null, data.toList())

    fun debug(tagName: String, message: String, vararg data: Pair<String, Any?>) =
        write(Log.DEBUG, tagName, message, null, data.toList())

    fun info(tag: String, message: String, vararg data: Pair<String, Any?>) =
        write(Log.INFO, tag, message, null, data.toList())

    fun warn(tag: String, message: String, vararg data: Pair<String, Any?>) =
        write(Log.WARN, tag, message, null, data.toList())

    fun warn(tag: String, message: String, error: Throwable, vararg data: Pair<String, Any?>) =
        write(Log.WARN, tag, message, error, data.toList())

    fun warn(tag: String, error: Throwable) = write(Log.WARN, tag, null, error, emptyList())

    fun error(tag: String, message: String, vararg data: Pair<String, Any?>) =
        write(Log.ERROR, tag, message, null, data.toList())

    fun error(tag: String, message: String, error: Throwable?, vararg data: Pair<String, Any?>) =
        write(Log.ERROR, tag, message, error, data.toList())

    fun error(tag: String, error: Throwable) = write(Log.ERROR, tag, null, error, emptyList())

    val warn: LogBuilder get() = LogBuilder(Log.WARN)

    val error: LogBuilder get() = LogBuilder(Log.ERROR)

    /**
     * For example, level WARN, tag "Storage", message "Failed" and data [key to "a", n to 2] give
     * "[Storage] Failed  {key=a, n=2}". A null message leaves only the tag.
     */
    internal fun write(level: Int, tag: String, message: String?, error: Throwable?, data: List<Pair<String, Any?>>) {
        val text = buildString {
            append('[').append(tag).append(']')
            message?.let { append(' ').append(it) }
            if (data.isNotEmpty()) data.joinTo(this, ", ", "  {", "}") { (key, value) -> "$key=$value" }
            // If the stack trace text comes back empty, the throwable's toString is printed so
            // that the error still shows.
            error?.let { append('\n').append(Log.getStackTraceString(it).ifEmpty { it.toString() }) }
        }
        Log.println(level, LOG_TAG, text)
    }
}

/** Open aggregations: key → the logs collected while its window is open. */
private val aggregations = mutableMapOf<String, MutableList<LogBuilder>>()

/** A log entry built step by step; [log] writes it. */
internal class LogBuilder(private val level: Int) {
    private var tag = "Metrix"
    private var message: String? = null
    private var error: Throwable? = null
    private val data = linkedMapOf<String, Any?>()
    // Holds the key, the window and the block that runs on the last entry of a crowded window.
    // When it is null, log() writes at once.
    private var aggregation: Triple<String, Time, LogBuilder.() -> Unit>? = null

    /** In an [aggregate] block: every log collected in the window, this one included. */
    var logs: List<LogBuilder> = emptyList()
        private set

    fun message(message: String) = apply { this.message = message }

    fun withTag(tag: String) = apply { this.tag = tag }

    fun withData(key: String, value: Any?) = apply { data[key] = value }

    fun withError(error: Throwable) = apply { this.error = error }

    /**
     * Collects the logs with the same [key] for [window] from the first one, then writes a single
     * log: the last one collected, changed by [block] when there are several.
     */
    fun aggregate(key: String, window: Time, block: LogBuilder.() -> Unit) =
        apply { aggregation = Triple(key, window, block) }

    fun log() {
        val (key, window) = aggregation ?: return write()
        // Adding the entry and checking the size under one lock means exactly one entry per window
        // sees size 1 and schedules the flush.
        val opensWindow = synchronized(aggregations) {
            val collected = aggregations.getOrPut(key) { mutableListOf() }
            collected += this
            collected.size == 1
        }
        if (!opensWindow) return
        cpuExecutor(window) {
            // Removing the key under the lock closes the window, so an entry that arrives after
            // this opens a new one.
            val collected = synchronized(aggregations) { aggregations.remove(key).orEmpty() }
            // Example: a, b and c are logged with key "k" inside the window. After the window, c
            // gets logs = [a, b, c], c's own block runs on c, and only c is written. An entry that
            // is alone in its window is written unchanged, only later.
            collected.lastOrNull()?.run {
                if (collected.size > 1) {
                    logs = collected
                    aggregation?.third?.invoke(this)
                }
                write()
            }
        }
    }

    private fun write() = Mlog.write(level, tag, message, error, data.toList())
}
