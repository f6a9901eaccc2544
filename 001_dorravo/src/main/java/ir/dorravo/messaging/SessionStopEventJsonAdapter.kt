/*
 * Converts SessionStopEvent to and from a JSON object. fromJson walks the object's keys through a
 * name table and decodes each one with a delegate adapter built once from the Moshi instance. It
 * tolerates null or absence only for flow, and checks the required fields after the object closes,
 * before building the event. toJson writes all eight keys in a fixed order, carrying time under
 * timestamp and screenFlow under flow.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import ir.dorravo.eventstore.EventType
import ir.dorravo.eventstore.SendPriority
import ir.dorravo.utils.Time

internal class SessionStopEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionStopEvent>() {
    /**
     * The position of each name is the index selectName returns, which the when branches 0 to 7 in
     * fromJson match against.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id",
        "sessionId", "sessionNum", "timestamp", "sendPriority", "flow", "duration")

    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sessionNum")

    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")

    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")

    /**
     * Built for the parameterised type List<String>, so the list elements are decoded as strings.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "screenFlow")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "duration")

    override fun fromJson(reader: JsonReader): SessionStopEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var screenFlow: List<String>? = null
        // Records whether a flow key was read at all, since a null screenFlow alone cannot tell an
        // explicit null from a missing key.
        var screenFlowSet = false
        var duration: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped along with their values; a known key seen
            // twice keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Every field except flow rejects an explicit null at once, while an absent field
                // is reported only after endObject.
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
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader) ?: throw
                JsonDataException("Non-null value 'sendPriority' was null at ${reader.path}")
                // flow accepts a JSON null without error.
                6 -> {
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    screenFlowSet = true
                }
                7 -> duration = longAdapter.fromJson(reader) ?: throw
                JsonDataException("Non-null value 'duration' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // Construction uses SESSION_STOP as a fallback type and null for screenFlow; any other
        // missing property raises JsonDataException naming the field, with a missing timestamp
        // reported as 'time'.
        return SessionStopEvent(
                type = EventType.SESSION_STOP,
                id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
                sessionId = sessionId ?: throw
                JsonDataException("Required property 'sessionId' missing at ${reader.path}"),
                sessionNum = sessionNum ?: throw
                JsonDataException("Required property 'sessionNum' missing at ${reader.path}"),
                time = time ?: throw JsonDataException("Required property 'time' missing at ${reader.path}"),
                sendPriority = sendPriority ?: throw
                JsonDataException("Required property 'sendPriority' missing at ${reader.path}"),
                screenFlow = null,
                duration = duration ?: throw
                JsonDataException("Required property 'duration' missing at ${reader.path}")
        ).let {
            // copy replaces the fallback type with a decoded one and applies the flow that was
            // read; for example {"flow":["home","cart"]} yields that list, while a missing or null
            // flow leaves screenFlow null.
            it.copy(
                type = type ?: it.type,
                screenFlow = if (screenFlowSet) screenFlow else it.screenFlow
            )
        }
    }

    /**
     * Throws on a null event instead of writing a JSON null, so callers holding a nullable value
     * must use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: SessionStopEvent?) {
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
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        // screenFlow is passed through unchanged, including when it is null.
        writer.name("flow")
        nullableListOfStringAdapter.toJson(writer, value.screenFlow)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SessionStopEvent)"
}
