package ir.dorravo.eventstore

import io.reactivex.rxjava3.functions.Function
import ir.dorravo.messaging.Parcel

/**
 * Casts the input to List<ParcelEvent> and the batch to R without checks, so other types fail at
 * runtime.
 */
internal class ParcelListMapper<T, R>(private val parcel: Parcel) : Function<T, R> {
    override fun apply(storedEvents: T): R {
        return ParcelBatch(parcel, storedEvents as List<ParcelEvent>) as R
    }
}
