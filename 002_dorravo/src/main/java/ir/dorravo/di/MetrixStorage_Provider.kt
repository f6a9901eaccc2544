/*
 * Each get() call asks MetrixComponentDependencies' internal component for MetrixStorage; this
 * object keeps no instance.
 */
package ir.dorravo.di

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.utils.common.di.Provider

object MetrixStorage_Provider : Provider<MetrixStorage> {
    override fun get(): MetrixStorage =
        MetrixComponentDependencies.metrixInternalComponent.metrixStorage()
}
