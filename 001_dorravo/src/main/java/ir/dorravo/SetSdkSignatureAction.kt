/*
 * Validates the SDK signature numbers and stores them as an SDKSignature on the signature verifier
 * when run.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

/**
 * Supplies the SDK signature to the SignatureVerifier. secretId must be at least 1, and each part
 * must be zero or greater.
 */
internal class SetSdkSignatureAction(
    private val secretId: Int,
    private val part1: Long,
    private val part2: Long,
    private val part3: Long,
    private val part4: Long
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
        component?.signatureVerifier()
            ?.let {
                // The check runs only once the verifier is obtained, so a missing component logs
                // an error and throws nothing. Otherwise, a secretId of 0 or a part3 of -1, for
                // example, throws a MetrixException before anything is stored.
                if (secretId <= 0 || part1 < 0 || part2 < 0 || part3 < 0 || part4 < 0) {
                    throw MetrixException("Invalid SDK signature was provided")
                }
                // Replaces any signature set before.
                it.signature = SDKSignature(secretId, part1, part2, part3, part4)
            }
    }
}
