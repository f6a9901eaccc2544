/*
 * Passes the app secret string to the signature verifier's decodeSignature when run. If the shared
 * component cannot be obtained, an error is logged and the secret is dropped.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal class SetAppSecretAction(
    private val appSecret: String
) : () -> Unit {
    override fun invoke() {
        val errorMessage = "Setting app secret failed"
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        if (component == null && errorMessage.isNotEmpty()) {
            Log.e(
                "Metrix",
                errorMessage,
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        // Any result of decodeSignature is discarded here.
        component?.signatureVerifier()
            ?.decodeSignature(appSecret)
    }
}
