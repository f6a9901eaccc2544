/*
 * Creates one NetworkInfoHelper from Context_Provider's context on the first get call and returns
 * that cached instance on every later call.
 */
package ir.dorravo.utils

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

object NetworkInfoHelper_Provider : Provider<NetworkInfoHelper> {

    private var instance: NetworkInfoHelper? = null

    override fun get() =
        instance ?: NetworkInfoHelper(
            context = Context_Provider.get()
        ).also {
            instance = it
        }
}
