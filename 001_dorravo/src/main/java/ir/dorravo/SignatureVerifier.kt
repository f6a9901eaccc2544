package ir.dorravo

import android.util.Base64
import com.squareup.moshi.Moshi
import ir.dorravo.internal.MetrixException
import ir.dorravo.core.AppConfig
import ir.dorravo.utils.mod
import ir.dorravo.utils.sha256
import javax.inject.Inject

internal class SignatureVerifier @Inject constructor() {
    var signature: SDKSignature? = null

    fun decodeSignature(encodedStr: String) {
        var decodedStr = ""
        var listInd = 0
        val appId = AppConfig.appId
        var k = ""
        // Repeats appId until the key is as long as the input, e.g. appId "ab" and 5 chars give
        // "ababa".
        while (k.length < encodedStr.length) {
            if (listInd == appId.length) listInd = 0
            k += appId[listInd++]
        }
        for (i in encodedStr.indices) {
            var ch = encodedStr[i]
            val s = k[i]
            // Shifts each letter by the key letter and adds 14, keeping case: 'c' with key 'a'
            // gives (2+14+26)%26 = 16, which is 'q'. Digits, '-', '_' and '=' pass through
            // unchanged.
            if (ch.isLowerCase()) {
                ch = ((ch - s.toLowerCase() + 14 + 26) % 26 + 97).toChar()
            } else if (ch.isUpperCase()) {
                ch = ((ch.toLowerCase() - s.toLowerCase() + 14 + 26) % 26 + 97).toChar().toUpperCase()
            }

            decodedStr += ch
        }
        decodedStr = String(Base64.decode(decodedStr, Base64.URL_SAFE), Charsets.UTF_8)
        // A null parse result and any parse failure raise the same MetrixException.
        signature = try {
            Moshi.Builder().build().adapter(SDKSignature::class.java).fromJson(decodedStr)
                ?: throw MetrixException("Invalid SDK signature was provided")
        } catch (e: Exception) {
            throw MetrixException("Invalid SDK signature was provided")
        }
    }

    // Hashes the timestamp and signature parts together with the attribute values they select.
    fun computeHash(
        sdkSignature: SDKSignature,
        userAttributes: Map<String, Any?>,
        actionTimestamp: Long
    ): String {
        // Sorting makes the chosen keys independent of the map's iteration order.
        val attrs = userAttributes.keys.sorted()
        val n = attrs.size
        val iv = listOf(
            actionTimestamp,
            sdkSignature.b,
            sdkSignature.c,
            sdkSignature.d,
            sdkSignature.e
        )
            .map { mod(it, n) }

        // Indices may repeat, so the same attribute can be used more than once.
        val values = iv.map { attrs[it] }

        // A null attribute value is joined as the text "null".
        val veryLongString = "$actionTimestamp" +
                "${sdkSignature.b}" +
                "${sdkSignature.c}" +
                "${sdkSignature.d}" +
                "${sdkSignature.e}" +
                values.map { userAttributes[it] }.joinToString("")

        return veryLongString.sha256()
    }
}
