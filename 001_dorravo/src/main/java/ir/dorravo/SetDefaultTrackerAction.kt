/*
 * Stores the default tracker token in the user configuration when run. If the shared component is
 * unavailable, an error is logged and the token is not saved.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal class SetDefaultTrackerAction(
    private val defaultTracker: String
) : () -> Unit {
    override fun invoke() {
        val errorMessage = "Unable to set default tracker"
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        if (component == null && errorMessage.isNotEmpty()) {
            Log.e(
                "Metrix",
                errorMessage,
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        // Overwrites any token set earlier; the string is stored as given.
        component?.userConfiguration()
            ?.trackerToken = defaultTracker
    }
}
