/*
 * Forwards one named event with its optional attributes to the event processor when run. The
 * shared component is looked up at call time, and if that lookup returns null an error is only
 * logged.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal class SendEventAction(
    private val eventName: String,
    private val attributes: Map<String, Any>?
) : () -> Unit {
    override fun invoke() {
        val errorMessage = "Unable to send new event"
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        if (component == null && errorMessage.isNotEmpty()) {
            Log.e(
                "Metrix",
                errorMessage,
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        // Null attributes are passed through unchanged.
        component?.eventProcessor()
            ?.sendEvent(eventName, attributes)
    }
}
