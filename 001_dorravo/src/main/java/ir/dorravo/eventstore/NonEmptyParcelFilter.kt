/*
 * Rx predicate passing a parcel batch only when it has events; stateless, so one shared instance
 * serves.
 */
package ir.dorravo.eventstore

import io.reactivex.rxjava3.functions.Predicate

internal class NonEmptyParcelFilter : Predicate<ParcelBatch> {

    override fun test(batch: ParcelBatch): Boolean {
        return batch.events.isNotEmpty()
    }

    companion object {
        val instance = NonEmptyParcelFilter()
    }
}
