/*
 * Builds the value of the signature authentication header. Until an SDK signature is set, either
 * from an enciphered encoded string or from its five values, getAuthenticationValue returns null.
 * Once set, it hashes the timestamp, the four info values and five device-info values chosen by
 * index, and puts the hash into a header string along with the secret id.
 */
package ir.dorravo

import android.util.Base64

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.log.Mlog
import ir.dorravo.messaging.stamp.ParcelStampType
import ir.dorravo.utils.Encipher
import ir.dorravo.utils.mod
import ir.dorravo.utils.sha256

internal class Authentication {
    private var sdkSignature: SDKSignature? = null

    private fun getHeaderSignature(sig: SDKSignature, deviceInfo: Map<String, Any?>, timestamp: Long): String {
        // Sorting the keys makes the chosen indices point to the same entries whatever order the
        // map uses.
        val keys = deviceInfo.keys.sorted()
        val len = keys.size
        // indices of the sorted device info keys whose values take part in the signature
        val indicesList = listOf(
            timestamp.mod(len),
            sig.info1.mod(len),
            sig.info2.mod(len),
            sig.info3.mod(len),
            sig.info4.mod(len)
        )
        // The hash input is the decimal digits of the timestamp and the four infos, then the
        // string form of each selected value; a null value adds "null".
        return (
            timestamp.toString() +
            sig.info1.toString() +
            sig.info2.toString() +
            sig.info3.toString() +
            sig.info4.toString() +
            indicesList.joinToString(separator = "") { deviceInfo[keys[it]].toString() }
        ).sha256()
    }


    /**
     * The text is deciphered with the app id, decoded as URL-safe Base64 and parsed as JSON; any
     * parse error or null result becomes a MetrixException.
     */
    private fun decodeSignature(sig: String): SDKSignature {
        val decodedBytes = Base64.decode(
            Encipher.decipherText(sig, MetrixGlobals.appId),
            Base64.URL_SAFE
        )
        val serializedSig = String(decodedBytes)
        try {
            val moshi: Moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<SDKSignature> = moshi.adapter(SDKSignature::class.java)
            return adapter.fromJson(serializedSig) ?: throw MetrixException("Invalid SDK signature was provided")
        } catch (e: Exception) {
            throw MetrixException("Invalid SDK signature was provided")
        }
    }

    fun getAuthenticationValue(deviceInfo: Map<String, Any?>, timestamp: Long): String? {
        val sig: SDKSignature? = sdkSignature
        if (sig == null) {
            // not signed
            return null
        }
        // signed
        Mlog.debug("Authentication", "SDK is signed. generating the key...")
        val signature = getHeaderSignature(sig, deviceInfo, timestamp)
        // The headers field names the inputs covered by the signature: the timestamp, the app
        // secret and the device-info stamp.
        return "Signature secret_id=\"${sig.secretId}\", signature=\"$signature\", algorithm=\"$SHA256\", headers=\"timestamp app_secret metaData.${ParcelStampType.DEVICE_INFO_STAMP.stampName}\""
    }

    fun setSDKSignature(encodedSignature: String) {
        sdkSignature = decodeSignature(encodedSignature)
    }

    fun setSDKSignature(secretId: Int, info1: Long, info2: Long, info3: Long, info4: Long) {
        // A secret id must be positive and each info non-negative; otherwise it throws and the
        // earlier signature is kept.
        if (secretId <= 0 || info1 < 0 || info2 < 0 || info3 < 0 || info4 < 0) {
            throw MetrixException("Invalid SDK signature was provided")
        }
        sdkSignature = SDKSignature(secretId, info1, info2, info3, info4)
    }

    companion object {
        private const val SHA256 = "SHA-256"
    }

}
