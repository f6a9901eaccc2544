/*
 * Converts SystemEvent to and from a JSON object with Moshi, handing each property to a per-type
 * adapter that is looked up once from the supplied Moshi instance. fromJson reads keys in any
 * order into nullable locals, then builds the event and rejects any required property that is
 * absent; only type is optional. toJson writes all six keys in a fixed order. Two JSON names
 * differ from the property names: time is written as "timestamp" and messageName as "name".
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

class SystemEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SystemEvent>() {
    /**
     * A name's position in this list is the number selectName returns and the number fromJson's
     * when branches match on, so reordering or inserting a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "timestamp",
        "sendPriority",
        "name",
        "data"
    )
    /**
     * The third argument of each lookup is a field name that Moshi uses only in its error
     * messages; it does not change how values are read or written.
     */
    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter<EventType>(
            EventType::class.java,
            emptySet(),
            "type"
        )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(
            String::class.java,
            emptySet(),
            "id"
        )
    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter<Time>(
            Time::class.java,
            emptySet(),
            "time"
        )
    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter<SendPriority>(
            SendPriority::class.java,
            emptySet(),
            "sendPriority"
        )
    private val metrixMessageAdapter: JsonAdapter<MetrixMessage> =
        moshi.adapter<MetrixMessage>(
            MetrixMessage::class.java,
            emptySet(),
            "messageName"
        )
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet(),
            "data"
        )

    override fun toString(): String = "GeneratedJsonAdapter(SystemEvent)"

    /**
     * Duplicate keys are accepted and the last one wins, because each branch simply reassigns its
     * local. An explicit JSON null for a known key fails at once, while an absent key fails only
     * after the whole object has been read.
     */
    override fun fromJson(reader: JsonReader): SystemEvent {
        var type: EventType? = null
        var id: String? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var messageName: MetrixMessage? = null
        var data: Map<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = eventTypeAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type' was null at " + reader.path)
                1 -> id = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                2 -> time = timeAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'time' was null at " + reader.path)
                3 -> sendPriority = sendPriorityAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'sendPriority' was null at " + reader.path)
                4 -> messageName = metrixMessageAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'messageName' was null at " + reader.path)
                5 -> data = mapOfStringStringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'data' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consuming both the name and its value leaves the reader at the next key, so
                    // an unknown key is ignored whatever its value's shape (scalar, array or
                    // nested object).
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The event is built without type, so the constructor's default type applies here. A
        // missing required property throws, and the message names the Kotlin property (time,
        // messageName) rather than its JSON key.
        val event = SystemEvent(
            id = id ?: throw JsonDataException("Required property 'id' missing at " + reader.path),
            time = time ?: throw JsonDataException("Required property 'time' missing at " + reader.path),
            sendPriority = sendPriority
                ?: throw JsonDataException("Required property 'sendPriority' missing at " + reader.path),
            messageName = messageName
                ?: throw JsonDataException("Required property 'messageName' missing at " + reader.path),
            data = data ?: throw JsonDataException("Required property 'data' missing at " + reader.path)
        )
        // Swaps in the type read from JSON when one was present; input without a "type" key keeps
        // the constructor default.
        return event.copy(
            type = type ?: event.type,
            id = event.id,
            time = event.time,
            sendPriority = event.sendPriority,
            messageName = event.messageName,
            data = event.data
        )
    }

    override fun toJson(writer: JsonWriter, value: SystemEvent?) {
        // Null is rejected instead of being written as a JSON null.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Keys are written in a fixed order under the same names fromJson matches, so toJson
        // output reads back through fromJson.
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        writer.name("name")
        metrixMessageAdapter.toJson(writer, value.messageName)
        writer.name("data")
        mapOfStringStringAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
