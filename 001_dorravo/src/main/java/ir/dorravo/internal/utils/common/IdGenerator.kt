/*
 * Builds a random identifier of size characters, each drawn from lowercase letters and digits; a
 * size of zero or less gives an empty string.
 */
package ir.dorravo.internal.utils.common

import java.util.Random

object IdGenerator {

    fun generateId(size: Int = 16): String {
        val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
        val stringBuilder = StringBuilder()
        val random = Random()
        for (i in 1..size) {
            try {
                stringBuilder.append(chars[random.nextInt(chars.length)])
            } catch (exception: Exception) {
                stringBuilder.append(random.nextInt(10))
            }
        }
        return stringBuilder.toString()
    }
}
