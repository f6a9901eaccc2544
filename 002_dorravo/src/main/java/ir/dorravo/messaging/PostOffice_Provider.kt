/*
 * Lazily builds the single PostOffice from the other providers' instances and returns that same
 * object on every later call. Because constructing it restores stored events and may enqueue a
 * poster job, the first get has those effects as well.
 */
package ir.dorravo.messaging

import ir.dorravo.UserInfoHolder_Provider
import ir.dorravo.di.Context_Provider
import ir.dorravo.di.ServerConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.network.NetworkCourier_Provider

internal object PostOffice_Provider : Provider<PostOffice> {
    private lateinit var instance: PostOffice

    /**
     * Built on the first call, which also restores the stored events, and reused afterwards.
     */
    override fun get(): PostOffice {
        if (!::instance.isInitialized) {
            instance = PostOffice(
                EventStore_Provider.get(),
                ParcelStamper_Provider.get(),
                NetworkCourier_Provider.get(),
                UserInfoHolder_Provider.get(),
                Context_Provider.get(),
                ServerConfig_Provider.get()
            )
        }
        return instance
    }
}
