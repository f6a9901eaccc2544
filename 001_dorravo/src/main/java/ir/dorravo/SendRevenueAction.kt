/*
 * Builds a revenue record and hands it to the event dispatcher for storage when the action runs.
 * The component is looked up at run time; if it is missing, an error is logged and nothing is
 * stored.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.eventstore.EventType
import ir.dorravo.eventstore.SendPriority
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.now

internal class SendRevenueAction(
    private val slug: String,
    private val revenue: Double,
    private val currency: RevenueCurrency,
    private val orderId: String?
) : () -> Unit {

    override fun invoke() {
        val errorMessage = "Unable to send new revenue"
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        if (component == null && errorMessage.isNotEmpty()) {
            Log.e(
                "Metrix",
                errorMessage,
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        component?.eventProcessor()
            ?.let {
                // Logs the raw inputs before the record is built, so a null orderId shows up in
                // the log as null.
                Mlog.info(
                    "Event",
                    "New revenue received",
                    "Slug" to slug,
                    "Revenue" to revenue,
                    "Currency" to currency,
                    "OrderId" to orderId
                )
                // Each revenue record gets its own id of length twelve from the id generator.
                val eventId = IdGenerator.generateId(12)
                // The session id is read after one startSession call and the session number after
                // a second one, so each value reflects the counter's state at that point.
                it.sessionCounter.startSession()
                val sessionId = it.sessionCounter.sessionId
                it.sessionCounter.startSession()
                val sessionNum = it.sessionCounter.sessionNum
                // The record takes its time from now() and has priority WHENEVER; orderId may be
                // null and is stored as given.
                it.eventDispatcher.store(
                    Revenue(
                        EventType.REVENUE,
                        eventId,
                        sessionId,
                        sessionNum,
                        now(),
                        SendPriority.WHENEVER,
                        slug,
                        revenue,
                        orderId,
                        currency
                    )
                )
            }
    }
}
