/*
 * Lazily creates one shared EventCourier. The first get() call builds it from the instances
 * returned by each dependency's own provider, and every later call returns that same object.
 */
package ir.dorravo.messaging

import ir.dorravo.UserConfiguration_Provider
import ir.dorravo.di.ServerConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.session.LastSessionHolder_Provider
import ir.dorravo.session.SessionIdProvider_Provider
import ir.dorravo.utils.NetworkInfoHelper_Provider

internal object EventCourier_Provider: Provider<EventCourier> {

    private lateinit var instance: EventCourier

    override fun get(): EventCourier {
        // The dependency providers are consulted only on this first call.
        if (!::instance.isInitialized) {
            instance = EventCourier(
                PostOffice_Provider.get(),
                SessionIdProvider_Provider.get(),
                ServerConfig_Provider.get(),
                UserConfiguration_Provider.get(),
                LastSessionHolder_Provider.get(),
                NetworkInfoHelper_Provider.get()
            )
        }
        return instance
    }
}
