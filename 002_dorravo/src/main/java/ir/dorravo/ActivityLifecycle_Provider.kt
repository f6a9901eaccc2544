/*
 * Lazily builds one shared ActivityLifecycle on the first get() call, with the attribution manager
 * taken from its provider, and returns that instance afterwards.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.di.Provider

internal object ActivityLifecycle_Provider : Provider<ActivityLifecycle> {
    private var instance: ActivityLifecycle? = null
    override fun get(): ActivityLifecycle {
        if (instance == null) {
            instance = ActivityLifecycle(AttributionManager_Provider.get())
        }
        return instance ?: throw UninitializedPropertyAccessException("instance")
    }
}
