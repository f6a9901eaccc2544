/*
 * Ensures a parcel carries stamps before sending. A ParcelBatch is already stamped and passes
 * through unchanged; any other parcel waits for the dispatcher's stamp factory and is mapped with
 * a ParcelListMapper built from it.
 */
package ir.dorravo.eventstore

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import ir.dorravo.messaging.Parcel

internal class ParcelStamper(private val dispatcher: EventDispatcher) : Function<Parcel, SingleSource<out Parcel>> {

    override fun apply(parcel: Parcel): SingleSource<out Parcel> {
        return if (parcel is ParcelBatch) {
            // Already stamped parcels are passed on as they are
            Single.just(parcel)
        } else dispatcher.stampFactory.createStamps().map(ParcelListMapper(parcel))
    }

}
