/*
 * Supplies the Android Context on demand by asking the referrer component held in
 * MetrixComponentDependencies.
 */
package ir.dorravo.di

import android.content.Context

import ir.dorravo.internal.utils.common.di.Provider

object Context_Provider : Provider<Context> {
    override fun get(): Context =
        MetrixComponentDependencies.referrerComponent.context()
}
