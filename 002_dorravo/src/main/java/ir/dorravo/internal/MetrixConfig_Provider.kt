/*
 * Builds one MetrixConfig around the shared server config on the first get and returns that same
 * instance on each later call.
 */
package ir.dorravo.internal

import ir.dorravo.di.ServerConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object MetrixConfig_Provider : Provider<MetrixConfig> {
    private var instance: MetrixConfig? = null

    override fun get(): MetrixConfig {
        if (instance == null)
            instance = MetrixConfig(
                    ServerConfig_Provider.get()
            )
        return instance!!
    }
}
