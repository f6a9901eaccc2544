/*
 * Minimal supplier contract; get() may return a new instance or a shared one.
 */
package ir.dorravo.internal.utils.common.di

/** Supplies an instance of [T]; each `*_Provider` object decides whether it is shared. */
interface Provider<T> {
    fun get(): T
}
