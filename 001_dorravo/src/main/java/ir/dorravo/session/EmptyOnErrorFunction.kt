/*
 * Error fallback that swaps any failure in a Boolean stream for an empty Observable, so it
 * completes silently.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

internal object EmptyOnErrorFunction : Function<Throwable, ObservableSource<out Boolean>> {
    override fun apply(t: Throwable): ObservableSource<out Boolean> = Observable.empty()
}
