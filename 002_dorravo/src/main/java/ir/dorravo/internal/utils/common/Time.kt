/*
 * Holds an amount in a given unit. Equality compares both value and unit, so Time(1, SECONDS) is
 * not equal to Time(1000, MILLISECONDS).
 */
package ir.dorravo.internal.utils.common

import java.util.concurrent.TimeUnit

/**
 * An immutable amount of time. Also used as an instant: the time since the epoch. In JSON it is a
 * number of epoch millis.
 */
data class Time(val value: Long, val unit: TimeUnit) {
    fun toMillis(): Long = unit.toMillis(value)

    /**
     * The result is always in millis: Time(2, SECONDS) - Time(500, MILLISECONDS) = Time(1500,
     * MILLISECONDS).
     */
    operator fun minus(other: Time): Time = Time(toMillis() - other.toMillis(), TimeUnit.MILLISECONDS)
}

/** The current instant. */
internal fun now(): Time = Time(nowMillis(), TimeUnit.MILLISECONDS)

internal fun nowMillis(): Long = System.currentTimeMillis()

internal val Long.millis: Time
    get() = Time(this, TimeUnit.MILLISECONDS)

private const val MAX_BACKOFF_SECONDS = 3600L

/**
 * This many seconds doubled per retry after the first: for 10, retries 1, 2, 3 give 10 s, 20 s,
 * 40 s. Capped at one hour.
 */
internal fun Int.secondsExponentialBackoff(retryCount: Int): Time {
    // Limiting the shift to 0..30 makes retry 0 or below act like retry 1 and keeps the shift
    // small. A base of 10 at retry 10 gives 5120, which is capped to 3600.
    val doublings = (retryCount - 1).coerceIn(0, 30)
    return Time(minOf(toLong() shl doublings, MAX_BACKOFF_SECONDS), TimeUnit.SECONDS)
}
