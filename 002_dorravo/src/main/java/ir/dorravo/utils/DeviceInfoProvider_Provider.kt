/*
 * Lazily builds a single DeviceInfoProvider from the context and device-info helper providers,
 * then returns that same instance on every later call.
 */
package ir.dorravo.utils

import ir.dorravo.di.Context_Provider
import ir.dorravo.di.DeviceInfoHelper_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object DeviceInfoProvider_Provider : Provider<DeviceInfoProvider> {
    private var _instance: DeviceInfoProvider? = null
    override fun get(): DeviceInfoProvider {
        if (_instance == null)
            _instance = DeviceInfoProvider(Context_Provider.get(), DeviceInfoHelper_Provider.get())
        return _instance!!
    }
}
