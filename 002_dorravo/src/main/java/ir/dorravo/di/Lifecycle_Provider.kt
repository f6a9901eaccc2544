/*
 * Fetches Lifecycle from the lifecycle component each time it is asked.
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.lifecycle.Lifecycle

object Lifecycle_Provider : Provider<Lifecycle> {
    override fun get(): Lifecycle =
        MetrixComponentDependencies.lifecycleComponent.lifecycle()
}
