/*
 * Creates one MetrixLifecycle from the provided Context on the first get; later calls reuse it, so
 * its user-id wait state is shared.
 */
package ir.dorravo.internal

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object MetrixLifecycle_Provider : Provider<MetrixLifecycle> {
    private var instance: MetrixLifecycle? = null
    override fun get(): MetrixLifecycle {
        if (instance == null)
            instance = MetrixLifecycle(Context_Provider.get())
        return instance!!
    }
}
