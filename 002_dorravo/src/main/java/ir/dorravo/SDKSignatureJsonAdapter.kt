/*
 * Reads and writes SDKSignature with Moshi's streaming API. fromJson keeps each field in a
 * nullable local while walking the object and builds the data class only after the object ends, so
 * fields may come in any order. A JSON null throws as soon as it is read, and a missing field
 * throws when the object is built. toJson always writes all five names in one fixed order.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Found by Moshi through the @JsonClass name lookup, so even a plain Moshi can read SDKSignature.
 */
internal class SDKSignatureJsonAdapter(moshi: Moshi) : JsonAdapter<SDKSignature>() {
    /**
     * The when branches in fromJson rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "secretId", "info1", "info2", "info3", "info4"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "secretId")

    /**
     * One long adapter serves all four info fields, since they share a type.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "info1")

    /**
     * Capacity 34 fits the result exactly: 21 characters of prefix, 12 of the class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SDKSignature").append(')')
    }

    override fun fromJson(reader: JsonReader): SDKSignature {
        var secretId: Int? = null
        var info1: Long? = null
        var info2: Long? = null
        var info3: Long? = null
        var info4: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the name's index in options, or -1 for an unlisted name. A repeated
            // name overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> secretId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("secretId", "secretId", reader)
                1 -> info1 = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("info1", "info1", reader)
                2 -> info2 = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("info2", "info2", reader)
                3 -> info3 = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("info3", "info3", reader)
                4 -> info4 = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("info4", "info4", reader)
                -1 -> {
                    // Unknown names are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"secretId":1,"info1":2} leaves info2 null, so building throws a
        // missing-property error for info2 before info3 and info4 are checked.
        return SDKSignature(
            secretId = secretId ?: throw Util.missingProperty("secretId", "secretId", reader),
            info1 = info1 ?: throw Util.missingProperty("info1", "info1", reader),
            info2 = info2 ?: throw Util.missingProperty("info2", "info2", reader),
            info3 = info3 ?: throw Util.missingProperty("info3", "info3", reader),
            info4 = info4 ?: throw Util.missingProperty("info4", "info4", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SDKSignature?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written as literals, not taken from options, so a rename must change both
        // places.
        writer.name("secretId")
        intAdapter.toJson(writer, value.secretId)
        writer.name("info1")
        longAdapter.toJson(writer, value.info1)
        writer.name("info2")
        longAdapter.toJson(writer, value.info2)
        writer.name("info3")
        longAdapter.toJson(writer, value.info3)
        writer.name("info4")
        longAdapter.toJson(writer, value.info4)
        writer.endObject()
    }
}
