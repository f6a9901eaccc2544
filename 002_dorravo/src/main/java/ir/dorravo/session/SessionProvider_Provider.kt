/*
 * Creates one SessionProvider on the first get() call, filling its seven dependencies from the
 * matching providers, and returns that same object on every later call.
 */
package ir.dorravo.session

import ir.dorravo.di.Context_Provider
import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.di.ServerConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.messaging.EventCourier_Provider

internal object SessionProvider_Provider : Provider<SessionProvider> {
    /**
     * Null until the first get(), and never reset afterwards.
     */
    private var instance: SessionProvider? = null

    override fun get(): SessionProvider {
        if (instance == null) {
            instance = SessionProvider(
                eventCourier = EventCourier_Provider.get(),
                serverConfig = ServerConfig_Provider.get(),
                appLifecycleListener = MetrixAppLifecycleListener_Provider.get(),
                sessionIdProvider = SessionIdProvider_Provider.get(),
                context = Context_Provider.get(),
                lastSessionHolder = LastSessionHolder_Provider.get(),
                metrixStorage = MetrixStorage_Provider.get()
            )
        }
        // Cannot be null here, because the branch above assigns it whenever it was null.
        return instance!!
    }
}
