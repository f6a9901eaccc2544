/*
 * Forwards each get() to the internal component in MetrixComponentDependencies, so any caching
 * depends on that component.
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.di.Provider

object AdvertisingInfoProvider_Provider : Provider<AdvertisingInfoProvider> {
    override fun get(): AdvertisingInfoProvider =
        MetrixComponentDependencies.metrixInternalComponent.advertisingInfoProvider()
}
