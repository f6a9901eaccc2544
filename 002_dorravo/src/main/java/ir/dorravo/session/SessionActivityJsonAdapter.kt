/*
 * Reads and writes SessionActivity as a JSON object. Reading stores each known key in a nullable
 * local and skips unknown keys. It builds the object only after the closing brace, so keys may
 * arrive in any order. Writing emits the four keys in a fixed order. Each value goes through a
 * Moshi adapter obtained once at construction.
 */
package ir.dorravo.session

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time

internal class SessionActivityJsonAdapter(moshi: Moshi) : JsonAdapter<SessionActivity>() {
    /**
     * The order here sets the selectName results below: 0 is name, 1 is startTime, 2 is
     * originalStartTime and 3 is duration.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "startTime", "originalStartTime",
            "duration")


    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")


    /**
     * This one Time adapter serves both startTime and originalStartTime.
     */
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(),
            "startTime")


    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "duration")

    override fun toString(): String {
        val sb = StringBuilder(37)
        sb.append("GeneratedJsonAdapter(")
        sb.append("SessionActivity")
        sb.append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): SessionActivity {
        var name: String? = null
        var startTime: Time? = null
        var originalStartTime: Time? = null
        var duration: Long? = null
        reader.beginObject()
        // A repeated key overwrites the value read earlier.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName gives -1 for an unrecognized key, so the name and its value are
                    // skipped and extra fields are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that is present with a JSON null fails here with unexpectedNull. A key
                // that is absent entirely fails later with missingProperty.
                0 -> name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> startTime = timeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startTime", "startTime", reader)
                2 -> originalStartTime = timeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("originalStartTime", "originalStartTime", reader)
                3 -> duration = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("duration", "duration", reader)
            }
        }
        reader.endObject()
        // All four properties are required. They are checked in parameter order, and the first one
        // still null raises missingProperty.
        return SessionActivity(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                startTime = startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
                originalStartTime = originalStartTime
                        ?: throw Util.missingProperty("originalStartTime", "originalStartTime", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SessionActivity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("startTime")
        timeAdapter.toJson(writer, value_.startTime)
        writer.name("originalStartTime")
        timeAdapter.toJson(writer, value_.originalStartTime)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.endObject()
    }
}
