/*
 * Returns the notifier from the lifecycle component held by MetrixComponentDependencies, reading
 * it anew on every get().
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.lifecycle.AppLifecycleNotifier

object AppLifecycleNotifier_Provider : Provider<AppLifecycleNotifier> {
    override fun get(): AppLifecycleNotifier =
        MetrixComponentDependencies.lifecycleComponent.appLifecycleNotifier()
}
