/*
 * Looks up ApplicationInfoHelper through the internal component on every call; this object keeps
 * no instance of its own.
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.di.Provider

object ApplicationInfoHelper_Provider : Provider<ApplicationInfoHelper> {
    override fun get(): ApplicationInfoHelper =
        MetrixComponentDependencies.metrixInternalComponent.applicationInfoHelper()
}
