/*
 * Lazily creates one UserConfiguration and hands that object to every caller.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.di.Provider

internal object UserConfiguration_Provider : Provider<UserConfiguration> {
    /**
     * Null until first use, and never cleared here.
     */
    private var instance: UserConfiguration? = null

    /**
     * One shared configuration, so what the manifest and the app set is seen by every reader.
     */
    override fun get(): UserConfiguration = instance ?: UserConfiguration().also { instance = it }
}
