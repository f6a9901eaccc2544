/*
 * Registers an attribution change listener. If attribution is already known while the app is in
 * the foreground, it also fires the listener once, right away, on the UI thread. Without the
 * component, the listener is not stored and only an error is logged.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.uiThread

internal class SetAttributionListenerAction(
    private val attributionListener: OnAttributionChangeListener
) : () -> Unit {
    override fun invoke() {
        val errorMessage = "Setting attribution change listener failed"
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        if (component == null && errorMessage.isNotEmpty()) {
            Log.e(
                "Metrix",
                errorMessage,
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        component?.attributionRetriever()
            ?.let {
                it.attributionChangeListener = attributionListener
                // A listener set before attribution arrives, or while the app is in the
                // background, is only stored and is not called here.
                if (it.attributionRetrieved && it.appState.onForeground) {
                    it.attributionChangeListener?.let { listener ->
                        uiThread(AttributionListenerTask(listener, it))
                    }
                }
            }
    }
}
