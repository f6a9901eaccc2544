/*
 * Returns the internal component's globalLifecycle() on every call; this object holds no state of
 * its own.
 */
package ir.dorravo.di

import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.utils.common.di.Provider

object MetrixGlobalLifecycle_Provider : Provider<MetrixGlobalLifecycle> {
    override fun get(): MetrixGlobalLifecycle =
        MetrixComponentDependencies.metrixInternalComponent.globalLifecycle()
}
