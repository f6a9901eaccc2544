/*
 * Creates one GeoUtils around the context from Context_Provider on first request and returns that
 * instance afterwards.
 */
package ir.dorravo.utils

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object GeoUtils_Provider : Provider<GeoUtils> {
    private var _instance: GeoUtils? = null
    override fun get(): GeoUtils {
        if (_instance == null)
            _instance = GeoUtils(Context_Provider.get())
        return _instance!!
    }
}
