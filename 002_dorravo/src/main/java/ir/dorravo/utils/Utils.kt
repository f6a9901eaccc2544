/*
 * Writes string-keyed maps to a Moshi JsonWriter as JSON objects, recursing into nested maps, and
 * writes lists of such maps as JSON arrays. It also strips nulls from nested maps, takes a
 * non-negative remainder of a Long, and renders a string's digest as uppercase hex.
 */
package ir.dorravo.utils

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import java.security.MessageDigest

internal fun mapWriter(moshi: Moshi, writer: JsonWriter, data: Map<String, Any?>) {
    writer.beginObject()
    for ((k, v) in data) {
        // A null entry is skipped, so its key is never written; every other branch writes the name
        // just before its value.
        when {
            (null == v) -> continue
            (v is String) -> {
                writer.name(k)
                writer.value(v)
            }
            (v is Boolean) -> {
                writer.name(k)
                writer.value(v)
            }
            (v is Number) -> {
                writer.name(k)
                writer.value(v)
            }
            (v is Long) -> {
                writer.name(k)
                writer.value(v)
            }
            (v is Double) -> {
                writer.name(k)
                writer.value(v)
            }
            (v is Time) -> {
                writer.name(k)
                // Time is stored as its millisecond count.
                writer.value(v.toMillis())
            }
            (v is Map<*, *>) -> {
                writer.name(k)
                mapWriter(moshi, writer, v as Map<String, Any?>)
            }
            else -> {
                // The name was not written yet, so the unsupported key is only logged and left
                // out, and the object stays well-formed.
                Mlog.error("Utils", "Unhandled json type found in serializing", "key" to k)
            }
        }
    }
    writer.endObject()
}

internal fun listWriter(moshi: Moshi, writer: JsonWriter, data: List<Map<String, Any?>>) {
    writer.beginArray()
    data.forEach {
        mapWriter(moshi, writer, it)
    }
    writer.endArray()
}

/**
 * Recursively removes all the null values from a Map by skipping them
 */
internal fun removeNullValues(map: Map<String, Any?>): Map<String, Any?> = map
    .mapNotNull {
        val (key, value) = it
        when (value) {
            is Map<*, *> -> key to removeNullValues(value as Map<String, Any?>) // recursively call for inner maps
            else -> if (null == value) null else key to value
        }
    }
    .toMap()

/**
 * The remainder falls in 0 until y for a positive y: with -7 and 3, -7 % 3 is -1, plus 3 is 2, and
 * 2 % 3 is 2.
 */
internal fun Long.mod(y: Int) = (((this % y) + y) % y).toInt()


internal fun String.sha256(): String {
    return this.hashStringWithAlgorithm("SHA-256")
}

internal fun String.hashStringWithAlgorithm(algorithm: String): String {
    val HEX_CHARS = "0123456789ABCDEF"
    val bytes = MessageDigest
        .getInstance(algorithm)
        .digest(toByteArray(charset = Charsets.UTF_8))
    val result = StringBuilder(bytes.size * 2)
    bytes.forEach {
        val i = it.toInt()
        // Bytes are signed, so masking after the shift keeps only the high nibble: byte -1 gives
        // 15, 'F', and its low nibble is 'F' too.
        result.append(HEX_CHARS[i shr 4 and 0x0f])
        result.append(HEX_CHARS[i and 0x0f])
    }
    return result.toString()
}
