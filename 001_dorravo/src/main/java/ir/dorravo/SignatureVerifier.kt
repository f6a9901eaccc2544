/*
 * Turns an encoded SDK signature string into an SDKSignature, and derives a hash from a signature
 * and device attributes. decodeSignature stores its result in the signature field. computeHash
 * takes its signature as a parameter and does not read that field.
 */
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
        var keyIndex = 0
        val appId = AppConfig.appId
        var extendedKey = ""
        // Repeats appId until the key is as long as the input; for example, appId "abc" and five
        // input characters give "abcab".
        while (extendedKey.length < encodedStr.length) {
            if (keyIndex == appId.length) keyIndex = 0
            extendedKey += appId[keyIndex++]
        }
        for (i in encodedStr.indices) {
            var ch = encodedStr[i]
            val keyChar = extendedKey[i]
            // Each letter is shifted back by the key letter's alphabet position, then forward by
            // 14, wrapping mod 26; the added 26 keeps the sum non-negative. Case is kept, and
            // other characters pass through unchanged. Example: 'c' with key 'c' gives
            // (0+14+26)%26=14, which is 'o'.
            if (ch.isLowerCase()) {
                ch = ((ch - keyChar.toLowerCase() + 14 + 26) % 26 + 97).toChar()
            } else if (ch.isUpperCase()) {
                ch = ((ch.toLowerCase() - keyChar.toLowerCase() + 14 + 26) % 26 + 97).toChar().toUpperCase()
            }

            decodedStr += ch
        }
        // The shifted text is read as URL-safe Base64, and the resulting bytes as UTF-8 JSON.
        decodedStr = String(Base64.decode(decodedStr, Base64.URL_SAFE), Charsets.UTF_8)
        // Any exception from the JSON step, or a null result, becomes the same MetrixException;
        // the try covers only the JSON parsing.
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
        deviceInfo: Map<String, Any?>,
        actionTimestamp: Long
    ): String {
        // Sorting makes the picked keys independent of the map's iteration order.
        val sortedKeys = deviceInfo.keys.sorted()
        val n = sortedKeys.size
        // The timestamp and the four info numbers are each reduced with mod against the key count
        // to index sortedKeys. Two numbers can select the same key, and that value then appears
        // twice.
        val indices = listOf(
            actionTimestamp,
            sdkSignature.info1,
            sdkSignature.info2,
            sdkSignature.info3,
            sdkSignature.info4
        )
            .map { mod(it, n) }

        val values = indices.map { sortedKeys[it] }

        // Values are joined with no separator, and a null attribute value appears as the text
        // null.
        val hashInput = "$actionTimestamp" +
                "${sdkSignature.info1}" +
                "${sdkSignature.info2}" +
                "${sdkSignature.info3}" +
                "${sdkSignature.info4}" +
                values.map { deviceInfo[it] }.joinToString("")

        return hashInput.sha256()
    }
}
