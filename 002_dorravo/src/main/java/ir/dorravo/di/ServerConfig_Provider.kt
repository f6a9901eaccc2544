/*
 * Each get() call asks MetrixComponentDependencies' internal component for ServerConfig; this
 * object keeps no instance.
 */
package ir.dorravo.di

import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.di.Provider

object ServerConfig_Provider : Provider<ServerConfig> {
    override fun get(): ServerConfig =
        MetrixComponentDependencies.metrixInternalComponent.serverConfig()
}
