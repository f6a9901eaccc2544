/*
 * Converts ResponseModel to and from JSON with Moshi, using one String adapter for the three text
 * fields and a Time adapter for the timestamp. Reading matches keys against a prebuilt options
 * list, skips unknown keys, and rejects both explicit nulls and missing properties. Writing emits
 * all four keys in a fixed order.
 */
package ir.dorravo.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time

class ResponseModelJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseModel>() {
    /**
     * The key order here fixes the indexes 0 to 3 that selectName returns and that the when
     * branches in fromJson rely on. Reordering one without the other would assign values to the
     * wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "status", "description", "userId", "timestamp"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "timestamp")

    /**
     * The capacity 35 is exactly the length of "GeneratedJsonAdapter(ResponseModel)": 21 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ResponseModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseModel {
        // The fields start as null so that, after the loop, a key that never appeared can be
        // detected and reported through missingProperty.
        var status: String? = null
        var description: String? = null
        var userId: String? = null
        var timestamp: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For {"status":"ok","extra":1,...}, "status" selects index 0 and is read, while
            // "extra" yields -1 and both its name and value are skipped. A repeated key overwrites
            // the earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull immediately, before the
                // missing-property check runs.
                0 -> status = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("status", "status", reader)
                1 -> description = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)
                2 -> userId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("userId", "userId", reader)
                3 -> timestamp = timeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ResponseModel(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            description = description
                ?: throw Util.missingProperty("description", "description", reader),
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ResponseModel?) {
        // Null input is refused here. Callers that need to write nulls must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }
}
