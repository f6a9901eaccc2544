/*
 * Supplies one shared LegacySupportPatch, built on the first get from the database and session
 * providers, then returned on every later call.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.session.SessionIdProvider_Provider
import ir.dorravo.utils.DBUtils_Provider

internal object LegacySupportPatch_Provider : Provider<LegacySupportPatch> {
    private var instance: LegacySupportPatch? = null

    override fun get(): LegacySupportPatch {
        if (instance == null)
            instance = LegacySupportPatch(DBUtils_Provider.get(), SessionIdProvider_Provider.get())
        return instance!!
    }
}
