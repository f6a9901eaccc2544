/*
 * Predicate that lets through only false values.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Predicate

internal object NegatingPredicate : Predicate<Boolean> {
    override fun test(isForeground: Boolean) = !isForeground
}
