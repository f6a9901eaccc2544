/*
 * Creates one AppState and one Lifecycle and hands both to the single notifier. The count and
 * relays it updates are therefore the same objects these accessors return.
 */
package ir.dorravo.lifecycle.di

import ir.dorravo.lifecycle.AppLifecycleNotifier
import ir.dorravo.lifecycle.AppState
import ir.dorravo.lifecycle.Lifecycle

/**
 * Holds one instance of each part. The notifier still has to be registered with the Application.
 */
class DILifecycleComponent : LifecycleComponent {
    private val appState = AppState()
    private val lifecycle = Lifecycle()
    private val appLifecycleNotifier = AppLifecycleNotifier(appState, lifecycle)

    override fun appState() = appState
    override fun lifecycle() = lifecycle
    override fun appLifecycleNotifier() = appLifecycleNotifier
}
