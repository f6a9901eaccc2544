/*
 * Converts SessionStartParcelEvent to and from a JSON object. Reading matches each key against a
 * fixed name table and decodes its value with a per-type delegate adapter. Only after the object
 * closes does it check that every required field was seen. Writing emits the five keys in a fixed
 * order, with time carried under the key timestamp.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import ir.dorravo.eventstore.EventType
import ir.dorravo.utils.Time

internal class SessionStartParcelEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionStartParcelEvent>() {
    /**
     * fromJson's when branches 0 to 4 rely on this index order; reordering the names without
     * renumbering the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id",
        "sessionId", "sessionNum", "timestamp")

    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")

    /**
     * Shared by both id and sessionId.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sessionNum")

    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")

    override fun fromJson(reader: JsonReader): SessionStartParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, so a payload such as
            // {"extra":1,...} has that pair skipped rather than rejected; a repeated known key
            // simply overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for any known key fails at once, unlike an absent key,
                // which is only caught after endObject.
                0 -> type = eventTypeAdapter.fromJson(reader) ?: throw
                JsonDataException("Non-null value 'type' was null at ${reader.path}")
                1 -> id = stringAdapter.fromJson(reader) ?: throw
                JsonDataException("Non-null value 'id' was null at ${reader.path}")
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw
                JsonDataException("Non-null value 'sessionId' was null at ${reader.path}")
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw
                JsonDataException("Non-null value 'sessionNum' was null at ${reader.path}")
                4 -> time = timeAdapter.fromJson(reader) ?: throw
                JsonDataException("Non-null value 'time' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // The event is built with SESSION_START as its type so that a payload lacking type still
        // decodes; a missing id, sessionId, sessionNum or timestamp each raises JsonDataException
        // here.
        return SessionStartParcelEvent(
                type = EventType.SESSION_START,
                id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
                sessionId = sessionId ?: throw
                JsonDataException("Required property 'sessionId' missing at ${reader.path}"),
                sessionNum = sessionNum ?: throw
                JsonDataException("Required property 'sessionNum' missing at ${reader.path}"),
                time = time ?: throw JsonDataException("Required property 'time' missing at ${reader.path}")
        ).let {
            // copy swaps in the decoded type when one was present, so a payload carrying a
            // different type keeps it.
            it.copy(type = type ?: it.type)
        }
    }

    override fun toJson(writer: JsonWriter, value: SessionStartParcelEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("sessionNum")
        intAdapter.toJson(writer, value.sessionNum)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SessionStartParcelEvent)"
}
