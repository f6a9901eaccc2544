/*
 * Passes every get() through to the internal component's deviceInfoHelper(), holding no cached
 * value.
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.internal.utils.common.di.Provider

object DeviceInfoHelper_Provider : Provider<DeviceInfoHelper> {
    override fun get(): DeviceInfoHelper =
        MetrixComponentDependencies.metrixInternalComponent.deviceInfoHelper()
}
