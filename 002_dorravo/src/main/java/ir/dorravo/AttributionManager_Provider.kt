/*
 * Builds one AttributionManager on the first get, using the instances from the other providers,
 * and returns that same cached instance afterward.
 */
package ir.dorravo

import ir.dorravo.di.ApplicationInfoHelper_Provider
import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.internal.MetrixLifecycle_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.messaging.EventCourier_Provider
import ir.dorravo.network.NetworkCourier_Provider
import ir.dorravo.session.MetrixAppLifecycleListener_Provider

internal object AttributionManager_Provider : Provider<AttributionManager> {
    /**
     * The instance stays null until the first get and is filled by the also block.
     */
    private var instance: AttributionManager? = null
    override fun get() =
        instance ?: AttributionManager(
            MetrixLifecycle_Provider.get(),
            NetworkCourier_Provider.get(),
            EventCourier_Provider.get(),
            ApplicationInfoHelper_Provider.get(),
            appLifecycleListener = MetrixAppLifecycleListener_Provider.get(),
            metrixStorage = MetrixStorage_Provider.get()
        ).also { instance = it }
}
