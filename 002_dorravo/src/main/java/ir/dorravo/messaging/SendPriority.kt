/*
 * Two urgency levels for stored events; PostOffice posts IMMEDIATE ones without waiting for the
 * throttle.
 */
package ir.dorravo.messaging

/**
 * How soon a stored event should be posted. The order matters: a later constant is a higher
 * priority (EventStore keeps the highest among the restored events).
 */
internal enum class SendPriority {
    WHENEVER,
    IMMEDIATE
}
