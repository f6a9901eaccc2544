package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.uiThread

/**
 * Sets the user id listener and, while the app is in foreground, delivers an already known user id to it.
 */
class SetUserIdListenerTask(private val listener: UserIdListener?) : () -> Unit {

    override fun invoke() {
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        if (component == null) {
            Log.e(
                "Metrix", "Setting userId listener failed",
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        component?.userIdHolder?.let {
            it.userIdListener = listener
            // The property is read back into a local so the null check and the delivery use the
            // same value.
            val safeListener = it.userIdListener
            // Delivery needs a non-empty userId, the app in foreground and a non-null listener. A
            // null listener only clears the stored one.
            if (it.userId.isNotEmpty() && it.appState.onForeground && safeListener != null) {
                uiThread(UserIdDeliveryTask(safeListener, it))
            }
        }
    }
}
