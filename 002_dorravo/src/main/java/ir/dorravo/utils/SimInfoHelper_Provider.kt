/*
 * Lazily creates one shared SimInfoHelper from Context_Provider's context on the first get and
 * returns that same instance on every later call.
 */
package ir.dorravo.utils

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

object SimInfoHelper_Provider: Provider<SimInfoHelper> {
    private var instance: SimInfoHelper? = null
    override fun get(): SimInfoHelper {
        if (instance == null) {
            instance = SimInfoHelper(
                context = Context_Provider.get()
            )
        }
        return instance!!
    }
}
