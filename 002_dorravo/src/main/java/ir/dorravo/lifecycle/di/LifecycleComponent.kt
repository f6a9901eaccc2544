/*
 * Declares the accessors through which other code reaches the shared lifecycle objects.
 */
package ir.dorravo.lifecycle.di

import ir.dorravo.lifecycle.AppLifecycleNotifier
import ir.dorravo.lifecycle.AppState
import ir.dorravo.lifecycle.Lifecycle

interface LifecycleComponent {
    fun appState(): AppState
    fun lifecycle(): Lifecycle
    fun appLifecycleNotifier(): AppLifecycleNotifier
}
