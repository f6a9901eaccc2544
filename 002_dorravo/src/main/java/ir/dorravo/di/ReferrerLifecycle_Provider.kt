/*
 * Each get() call asks MetrixComponentDependencies' referrer component for ReferrerLifecycle; this
 * object keeps no instance itself.
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.internal.ReferrerLifecycle

object ReferrerLifecycle_Provider : Provider<ReferrerLifecycle> {
    override fun get(): ReferrerLifecycle =
        MetrixComponentDependencies.referrerComponent.referrerLifecycle()
}
