/*
 * Hands out the internal component's MetrixMoshi, looked up again on each get().
 */
package ir.dorravo.di

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.utils.common.di.Provider

object MetrixMoshi_Provider : Provider<MetrixMoshi> {
    override fun get(): MetrixMoshi =
        MetrixComponentDependencies.metrixInternalComponent.metrixMoshi()
}
