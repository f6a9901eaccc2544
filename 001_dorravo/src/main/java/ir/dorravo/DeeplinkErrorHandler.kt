/*
 * Logs failures from parsing or launching a deferred deeplink without rethrowing them.
 */
package ir.dorravo

import ir.dorravo.internal.log.Mlog

object DeeplinkErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Mlog.error("Deeplink", "Error trying to parse and launch deferred deeplink", error)
    }
}
