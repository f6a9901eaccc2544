/*
 * Holds one publish relay for resumed activities and one for paused ones. The accessors return the
 * relays themselves, so the same object is used both to push and to subscribe.
 */
package ir.dorravo.lifecycle

import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.Relay

/**
 * Emits the simple class name of each resumed or paused activity; fed by [AppLifecycleNotifier].
 */
class Lifecycle {
    private val resumed = PublishRelay<String>()
    private val paused = PublishRelay<String>()

    fun onActivityResumed(): Relay<String> = resumed
    fun onActivityPaused(): Relay<String> = paused
}
