/*
 * Error callback for one batch send; it only logs a warning with the batch's event count and the
 * error message, then returns.
 */
package ir.dorravo.eventstore

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

internal class SendFailureHandler(
    private val dispatcher: EventDispatcher,
    private val parcel: ParcelBatch
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Mlog.warn(
            "Event",
            "Parcel sending failed, scheduling a retry",
            e,
            "Event Count" to parcel.events.size,
            "Cause" to e.localizedMessage
        )

    }
}
