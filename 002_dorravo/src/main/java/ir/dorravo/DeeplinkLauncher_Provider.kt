/*
 * Provides DeeplinkLauncher as a lazily built singleton, pulling each constructor argument from
 * the matching _Provider object.
 */
package ir.dorravo

import ir.dorravo.di.AppState_Provider
import ir.dorravo.di.Context_Provider
import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.di.ReferrerLifecycle_Provider
import ir.dorravo.di.Referrer_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.network.NetworkCourier_Provider
import ir.dorravo.session.SessionIdProvider_Provider

/**
 * Named arguments tie each provider to its parameter, so their order here need not follow the
 * constructor.
 */
internal object DeeplinkLauncher_Provider : Provider<DeeplinkLauncher> {
    /**
     * Null until the first get() and never reset, so the first launcher lives as long as this
     * object.
     */
    private var instance: DeeplinkLauncher? = null

    /**
     * Built on the first call and cached, so the pending deeplink and its listener are shared.
     */
    override fun get(): DeeplinkLauncher =
        instance ?: DeeplinkLauncher(
            sessionIdProvider = SessionIdProvider_Provider.get(),
            networkCourier = NetworkCourier_Provider.get(),
            referrerLifecycle = ReferrerLifecycle_Provider.get(),
            referrer = Referrer_Provider.get(),
            context = Context_Provider.get(),
            appState = AppState_Provider.get(),
            metrixStorage = MetrixStorage_Provider.get()
        ).also { instance = it }
}
