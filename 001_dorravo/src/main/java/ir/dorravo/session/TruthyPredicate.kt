/*
 * Predicate that lets through only true values.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Predicate

internal object TruthyPredicate : Predicate<Boolean> {
    override fun test(isForeground: Boolean) = isForeground
}
