/*
 * Provides UserInfoHolder as a lazily built singleton, taking each dependency from its own
 * _Provider object.
 */
package ir.dorravo

import ir.dorravo.di.AppState_Provider
import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.internal.LegacySupportPatch_Provider
import ir.dorravo.internal.MetrixLifecycle_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object UserInfoHolder_Provider : Provider<UserInfoHolder> {
    /**
     * Null until the first get() and never reset in this object, so every later caller receives
     * the same holder.
     */
    private var instance: UserInfoHolder? = null

    /**
     * Built on the first call and cached, so the user id and its listener are shared.
     */
    override fun get(): UserInfoHolder =
        instance ?: UserInfoHolder(
            metrixLifecycle = MetrixLifecycle_Provider.get(),
            legacySupport = LegacySupportPatch_Provider.get(),
            appState = AppState_Provider.get(),
            metrixStorage = MetrixStorage_Provider.get()
        ).also { instance = it }
}
