/*
 * Hands the push token to the event processor's setPushToken when run. A missing component only
 * produces a logged error, and the token is dropped.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal class SetPushTokenAction(
    private val pushToken: String
) : () -> Unit {
    override fun invoke() {
        val errorMessage = "Unable to set push token"
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        if (component == null && errorMessage.isNotEmpty()) {
            Log.e(
                "Metrix",
                errorMessage,
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        // The token is passed through unchanged; nothing here checks its content.
        component?.eventProcessor()
            ?.setPushToken(pushToken)
    }
}
