/*
 * Installs the deeplink response listener and replays a held-back deeplink, if one exists. Without
 * the component, only an error is logged.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal class SetDeeplinkListenerAction(
    private val deeplinkListener: OnDeeplinkResponseListener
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
        component?.deeplinkLauncher()
            ?.let {
                it.responseListener = deeplinkListener
                // A pending URI is launched only when a session id already exists and the
                // launcher's shouldCallListener flag is set; otherwise it stays pending.
                it.pendingUri?.let { uri ->
                    if (it.sessionIdProvider.hasSessionId && it.shouldCallListener) {
                        it.launchDeeplink(uri)
                    }
                }
            }
    }
}
