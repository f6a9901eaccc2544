/*
 * Two-phase start-up contract for a module; subclasses implement both phases, and each phase is
 * given the Context.
 */
package ir.dorravo.internal.init

import android.content.Context

/**
 * A module's start-up: [preInitialize] builds and registers its component, [postInitialize] starts
 * its work.
 */
abstract class MetrixComponentInitializer {
    abstract fun preInitialize(context: Context)

    abstract fun postInitialize(context: Context)
}
