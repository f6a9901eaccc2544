/*
 * Lazily creates one NetworkCourier on the first get call, wiring its dependencies from their own
 * providers, and returns that same instance on every later call.
 */
package ir.dorravo.network

import ir.dorravo.Authentication_Provider
import ir.dorravo.UserInfoHolder_Provider
import ir.dorravo.di.MetrixMoshi_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object NetworkCourier_Provider : Provider<NetworkCourier> {
    private lateinit var instance: NetworkCourier

    override fun get(): NetworkCourier {
        // The isInitialized check on the lateinit field means the dependency providers are
        // consulted only on the first call.
        if (!::instance.isInitialized) {
            instance = NetworkCourier(
                userInfoHolder = UserInfoHolder_Provider.get(),
                authentication = Authentication_Provider.get(),
                moshi = MetrixMoshi_Provider.get()
            )
        }

        return instance
    }
}
