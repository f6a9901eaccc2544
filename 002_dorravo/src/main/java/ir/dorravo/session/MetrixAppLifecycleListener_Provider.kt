/*
 * Builds one MetrixAppLifecycleListener from the shared lifecycle and server config on the first
 * get call. Its init block then starts handling resume events, and later calls reuse that
 * instance.
 */
package ir.dorravo.session

import ir.dorravo.di.Lifecycle_Provider
import ir.dorravo.di.ServerConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object MetrixAppLifecycleListener_Provider : Provider<MetrixAppLifecycleListener> {
    private lateinit var instance: MetrixAppLifecycleListener

    override fun get(): MetrixAppLifecycleListener {
        if (!this::instance.isInitialized) {
            instance = MetrixAppLifecycleListener(
                lifecycle = Lifecycle_Provider.get(),
                serverConfig = ServerConfig_Provider.get()
            )
        }
        return instance
    }
}
