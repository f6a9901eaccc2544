/*
 * Debug-logs each parcel batch before sending by serializing it with the dispatcher's parcel
 * adapter and logging the JSON, its length and the parcel id.
 */
package ir.dorravo.eventstore

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

internal class ParcelSentLogger(private val dispatcher: EventDispatcher) : Consumer<ParcelBatch> {
    override fun accept(parcel: ParcelBatch) {
        val adapter = dispatcher.parcelAdapter
        val parcelJson = adapter.toJson(parcel)
        Mlog.debug("Event", "Sending parcel", "Parcel" to parcelJson, "Size" to parcelJson.length, "Id" to parcel.id)
    }
}
