package ir.dorravo.internal

import android.content.Context

import ir.dorravo.internal.utils.common.LifecycleState

internal class MetrixLifecycle(val context: Context) {
    private val userIdFetchState = LifecycleState()

    /**
     * Runs the given block once the user id has been captured.
     */
    fun waitForUserId(todo: () -> Unit) {
        userIdFetchState.wait(todo)
    }

    /**
     * Marks the user id as captured, so blocks waiting in waitForUserId can run.
     */
    internal fun userIdCaptured() {
        userIdFetchState.complete()
    }
}
