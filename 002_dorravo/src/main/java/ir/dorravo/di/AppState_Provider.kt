/*
 * Delegates to the lifecycle component's appState() each time get() is called.
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.lifecycle.AppState

object AppState_Provider : Provider<AppState> {
    override fun get(): AppState =
        MetrixComponentDependencies.lifecycleComponent.appState()
}
