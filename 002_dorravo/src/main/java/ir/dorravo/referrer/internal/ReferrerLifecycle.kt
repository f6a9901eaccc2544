/*
 * Wraps a LifecycleState so callers can queue work until the capture reports completion. Only code
 * in this module can complete it, through the internal method.
 */
package ir.dorravo.referrer.internal

import ir.dorravo.internal.utils.common.LifecycleState

class ReferrerLifecycle {
    private val referrerState = LifecycleState()

    /**
     * Runs the given block once the referrer capture has ended, whether or not a referrer was found.
     */
    fun waitForReferrerData(todo: () -> Unit) {
        referrerState.wait(todo)
    }

    internal fun referrerCaptureEnded() {
        referrerState.complete()
    }
}
