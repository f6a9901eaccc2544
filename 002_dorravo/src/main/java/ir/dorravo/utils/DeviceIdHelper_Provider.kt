/*
 * Builds one DeviceIdHelper on the first get() from the Context, OAID client and advertising info
 * providers, then returns that same instance on every call.
 */
package ir.dorravo.utils

import ir.dorravo.di.AdvertisingInfoProvider_Provider
import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.utils.oaid.OpenDeviceIdentifierClient_Provider

internal object DeviceIdHelper_Provider : Provider<DeviceIdHelper> {
    private var instance: DeviceIdHelper? = null

    override fun get(): DeviceIdHelper {
        if (instance == null) {
            // Arguments are positional, so their order must match the constructor's parameter
            // order.
            instance = DeviceIdHelper(
                Context_Provider.get(),
                OpenDeviceIdentifierClient_Provider.get(),
                AdvertisingInfoProvider_Provider.get()
            )
        }
        return instance!!
    }
}
