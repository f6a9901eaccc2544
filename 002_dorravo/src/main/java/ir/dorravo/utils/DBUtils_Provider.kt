/*
 * Keeps one DBUtils, built from the shared Context on the first get(), and returns it on every
 * call afterwards.
 */
package ir.dorravo.utils

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object DBUtils_Provider : Provider<DBUtils> {
    private var instance: DBUtils? = null

    override fun get(): DBUtils {
        if (instance == null) {
            instance = DBUtils(context = Context_Provider.get())
        }
        return instance!!
    }
}
