/*
 * Maps each event type to its cap on pending events, taken from the server config on every call
 * rather than stored here.
 */
package ir.dorravo.internal

import ir.dorravo.messaging.EventType

internal class MetrixConfig(
    private val serverConfig: ServerConfig
) {

    fun maxPendingEventsForType(type: EventType) = when (type) {
        EventType.SESSION_START -> serverConfig.config.maxPendingSessionStart
        EventType.SESSION_STOP -> serverConfig.config.maxPendingSessionStop
        EventType.CUSTOM -> serverConfig.config.maxPendingCustom
        EventType.METRIX_MESSAGE -> serverConfig.config.maxPendingMetrixMessage
        // Revenue events share the custom-event cap.
        EventType.REVENUE -> serverConfig.config.maxPendingCustom
    }

}
