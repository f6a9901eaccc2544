/*
 * Receives the platform's activity lifecycle callbacks and replays each one as a task on the CPU
 * executor, so the work leaves the calling thread. On resume and pause, the task first changes
 * AppState's resumed count and pushes the activity's simple class name into the matching Lifecycle
 * relay. Only then does it forward the call to every callback added through registerCallback, in
 * the order they were added.
 */
package ir.dorravo.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ir.dorravo.internal.cpuExecutor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The single [Application.ActivityLifecycleCallbacks] of the SDK. Every callback is handled on the
 * CPU thread: it updates [AppState], feeds [Lifecycle] and is forwarded to the registered callbacks.
 */
class AppLifecycleNotifier(
    private val appState: AppState,
    private val lifecycle: Lifecycle
) : Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so a registration from another thread never disturbs a forward loop that is
     * already iterating.
     */
    private val callbacks = CopyOnWriteArrayList<ActivityLifecycleCallback>()

    fun registerCallback(callback: ActivityLifecycleCallback) {
        callbacks.add(callback)
    }

    private fun forward(action: ActivityLifecycleCallback.() -> Unit) {
        callbacks.forEach { it.action() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        cpuExecutor { forward { onActivityCreated(activity, savedInstanceState) } }

    override fun onActivityStarted(activity: Activity) =
        cpuExecutor { forward { onActivityStarted(activity) } }

    override fun onActivityResumed(activity: Activity) = cpuExecutor {
        // Paired with the decrement on pause. For example, A resumed (1), B resumed (2), A paused
        // (1) leaves onForeground true.
        appState.resumedActivities++
        lifecycle.onActivityResumed().accept(activity.javaClass.simpleName)
        forward { onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) = cpuExecutor {
        appState.resumedActivities--
        lifecycle.onActivityPaused().accept(activity.javaClass.simpleName)
        forward { onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) =
        cpuExecutor { forward { onActivityStopped(activity) } }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
        cpuExecutor { forward { onActivitySaveInstanceState(activity, outState) } }

    override fun onActivityDestroyed(activity: Activity) =
        cpuExecutor { forward { onActivityDestroyed(activity) } }
}
