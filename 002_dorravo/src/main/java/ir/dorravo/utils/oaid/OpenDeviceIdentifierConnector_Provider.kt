/*
 * Builds one OpenDeviceIdentifierConnector from the provided Context on the first get, then
 * returns that same instance on every later call.
 */
package ir.dorravo.utils.oaid

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object OpenDeviceIdentifierConnector_Provider : Provider<OpenDeviceIdentifierConnector> {
    private lateinit var instance: OpenDeviceIdentifierConnector
    override fun get(): OpenDeviceIdentifierConnector {
        if (!::instance.isInitialized)
            instance = OpenDeviceIdentifierConnector(context = Context_Provider.get())
        return instance
    }
}
