/*
 * Each get() call asks MetrixComponentDependencies' referrer component for the Referrer; nothing
 * is kept here.
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.Referrer

object Referrer_Provider : Provider<Referrer> {
    override fun get(): Referrer =
        MetrixComponentDependencies.referrerComponent.referrer()
}
