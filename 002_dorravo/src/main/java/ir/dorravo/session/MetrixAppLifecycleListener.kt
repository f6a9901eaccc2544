/*
 * Keeps an in-memory funnel of resumed activity names and asks the server config to check its
 * status each time a name is added. A resume is skipped when it repeats the most recent name, so
 * A, A, B yields the funnel [A, B].
 */
package ir.dorravo.session

import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.rx.Relay
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.lifecycle.Lifecycle

internal class MetrixAppLifecycleListener(
    private val lifecycle: Lifecycle,
    private val serverConfig: ServerConfig
) {

    var activityFunnel: MutableList<String> = mutableListOf()

    init {
        justDo(
            onActivityResumed().filter { activity ->
                activityFunnel.isEmpty() || activity.isSameActivityAsLast().not()
            }
        ) { activity ->
            activity.updateFunnel()
            serverConfig.checkConfigStatus()
        }
    }

    /**
     * The filter calls this only after the emptiness check fails, so last() never runs on an empty
     * list.
     */
    private fun String.isSameActivityAsLast() = activityFunnel.last() == this
    private fun String.updateFunnel() {
        activityFunnel.add(this)
    }

    fun onActivityResumed(): Relay<String> = lifecycle.onActivityResumed()
    fun onActivityPaused(): Relay<String> = lifecycle.onActivityPaused()
}
