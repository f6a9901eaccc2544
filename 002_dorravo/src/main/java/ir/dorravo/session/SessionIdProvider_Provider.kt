/*
 * Lazily builds one SessionIdProvider from MetrixStorage_Provider on the first get and returns
 * that same instance on later calls.
 */
package ir.dorravo.session

import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.internal.utils.common.di.Provider

object SessionIdProvider_Provider : Provider<SessionIdProvider> {
    private lateinit var instance: SessionIdProvider

    override fun get(): SessionIdProvider {
        if (!::instance.isInitialized) {
            instance = SessionIdProvider(MetrixStorage_Provider.get())
        }
        return instance
    }
}
