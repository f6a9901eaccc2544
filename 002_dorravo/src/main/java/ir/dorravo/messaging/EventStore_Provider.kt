/*
 * Lazily builds one EventStore from the config, Moshi and context providers, then hands back that
 * same cached instance on every later call.
 */
package ir.dorravo.messaging

import ir.dorravo.di.Context_Provider
import ir.dorravo.di.MetrixMoshi_Provider
import ir.dorravo.internal.MetrixConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object EventStore_Provider : Provider<EventStore> {
    private var instance: EventStore? = null

    override fun get(): EventStore = instance ?: EventStore(
        MetrixConfig_Provider.get(),
        MetrixMoshi_Provider.get(),
        Context_Provider.get()
    ).also { instance = it }
}
