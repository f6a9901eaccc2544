/*
 * Adds the given user attributes through the Metrix component's event processor, and logs an error
 * when the component cannot be obtained.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal class UserAttributesTask(val attributes: Map<String, Any?>) : () -> Unit {
    override fun invoke() {
        val errorMessage = "Unable to add user attributes"
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        // errorMessage is a fixed non-empty text, so this test depends only on the null check.
        if (component == null && errorMessage.isNotEmpty()) {
            Log.e(
                "Metrix", errorMessage,
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        // Without a component, the safe calls skip the add, so the attributes are dropped after
        // the log.
        component?.eventProcessor()?.addUserAttributes(attributes)
    }
}
