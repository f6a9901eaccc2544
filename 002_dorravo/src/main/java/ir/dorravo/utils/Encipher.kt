/*
 * Applies a repeating-key letter shift to text: each letter is shifted by its paired key
 * character, and decipherText undoes cipherText when given the same key. Characters that are
 * neither lowercase nor uppercase pass through unchanged.
 */
package ir.dorravo.utils

object Encipher {

    fun cipherText(string: String, key: String): String {
        var cipheredText = ""
        val extendedKey = extendKey(string, key)

        for (i in 0 until string.length) {
            cipheredText += cipherChar(string[i], extendedKey[i])
        }
        return cipheredText
    }

    fun decipherText(cipheredText: String, key: String): String {
        var string = ""
        val extendedKey = extendKey(cipheredText, key)

        for (i in 0 until cipheredText.length) {
            string += decipherChar(cipheredText[i], extendedKey[i])
        }
        return string
    }

    /**
     * Repeats the key cyclically to the text's length, so key "ab" for five characters gives
     * "ababa". A non-empty text needs a non-empty key.
     */
    private fun extendKey(string: String, key: String): String {
        var extendedKey = ""
        var i = 0

        while (extendedKey.length < string.length) {
            if (i == key.length) {
                i = 0
            }
            extendedKey += key[i]
            i++
        }
        return extendedKey
    }

    private fun cipherChar(ch: Char, keyCh: Char): Char {
        var res = ch
        if (Character.isLowerCase(ch)) {
            res = ('a' + (Character.toLowerCase(keyCh).code + ch.code) % 26)
        } else if (Character.isUpperCase(ch)) {
            res = Character.toUpperCase(('a' + (Character.toLowerCase(ch).code + Character.toLowerCase(keyCh).code) % 26))
        }
        return res
    }

    private fun decipherChar(ch: Char, keyCh: Char): Char {
        var res = ch
        if (Character.isLowerCase(ch)) {
            // Adding 14 cancels the extra 12 places that cipherChar picks up from summing raw
            // codes (97+97=194, and 194 mod 26 is 12). For example, 'a' under key 'a' ciphers to
            // 'm', and 'm' deciphers back to 'a'.
            res = ('a' + ((ch.code - Character.toLowerCase(keyCh)
                .code + 14 + 26) % 26))
        } else if (Character.isUpperCase(ch)) {
            res = Character.toUpperCase(
                'a' + ((Character.toLowerCase(ch).code - Character.toLowerCase(keyCh)
                    .code + 14 + 26) % 26)
            )
        }
        return res
    }
}
