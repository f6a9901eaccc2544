/*
 * Success callback for one sent batch; it hands that batch's events and the server response to
 * dispatcher.onParcelsSent.
 */
package ir.dorravo.eventstore

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.network.ResponseModel

internal class ResponseHandler(
    private val dispatcher: EventDispatcher,
    private val parcel: ParcelBatch
) : Consumer<ResponseModel> {
    override fun accept(response: ResponseModel) {
        dispatcher.onParcelsSent(parcel.events, response)
    }
}
