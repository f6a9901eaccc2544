/*
 * Supplies fixed SDK limits. Each ServerConfig owns one SDKConfig built from its defaults, and
 * checkConfigStatus never changes it, so every reader sees the same values.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.TimeUnit

/**
 * The SDK limits. No config endpoint exists, so the local defaults are the config.
 */
class ServerConfig {
    val config = SDKConfig()

    /**
     * Called on every new-activity resume. With no config endpoint there is nothing to refresh.
     */
    fun checkConfigStatus() {}
}

/**
 * A data class, so a variant with other limits can be made with copy(); the limits are counts
 * unless marked otherwise.
 */
data class SDKConfig(
    val maxPendingSessionStart: Int = 500,
    val maxPendingSessionStop: Int = 500,
    val maxPendingCustom: Int = 500,
    val maxPendingMetrixMessage: Int = 500,
    val maxEventAttributesCount: Int = 50,
    /** In bytes. */
    val maxEventAttributesLength: Int = 512,
    val sessionEndThreshold: Time = Time(30, TimeUnit.SECONDS),
    /** Quiet time after the last event before pending events are posted. */
    val eventsPostThrottleTime: Time = Time(10, TimeUnit.SECONDS),
    /** Number of new events that makes a post without waiting for the quiet time. */
    val eventsPostTriggerCount: Int = 20
)
