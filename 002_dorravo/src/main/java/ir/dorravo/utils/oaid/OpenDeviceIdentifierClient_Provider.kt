/*
 * Hands out one shared OpenDeviceIdentifierClient, built on the first get call from the connector
 * and Context given by their own providers, then reused.
 */
package ir.dorravo.utils.oaid

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object OpenDeviceIdentifierClient_Provider : Provider<OpenDeviceIdentifierClient> {
    private lateinit var instance: OpenDeviceIdentifierClient
    override fun get(): OpenDeviceIdentifierClient {
        if (!::instance.isInitialized)
            instance = OpenDeviceIdentifierClient(openDeviceIdentifierConnector = OpenDeviceIdentifierConnector_Provider.get(), context = Context_Provider.get())
        return instance
    }
}
