/*
 * Converts SystemParcelEvent to and from a JSON object with Moshi, following the same pattern as
 * the SystemEvent adapter but without sendPriority. fromJson collects five properties into
 * nullable locals as keys arrive. It throws on any explicit null or missing required property, and
 * treats type as optional, falling back to EventType.METRIX_MESSAGE. toJson writes all five keys
 * in one fixed order.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.dorravo.eventstore.EventType
import ir.dorravo.utils.Time

class SystemParcelEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SystemParcelEvent>() {
    /**
     * Positions here are the selectName results matched in fromJson. Because there is no
     * sendPriority, name is index 3 and data is index 4, unlike in the SystemEvent adapter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "timestamp",
        "name",
        "data"
    )
    /**
     * The third argument of each lookup only names the field in Moshi's error messages.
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

    override fun toString(): String = "GeneratedJsonAdapter(SystemParcelEvent)"

    /**
     * Keys may arrive in any order. A repeated key overwrites the earlier value, and a JSON null
     * for any known key throws immediately.
     */
    override fun fromJson(reader: JsonReader): SystemParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var time: Time? = null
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
                3 -> messageName = metrixMessageAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'messageName' was null at " + reader.path)
                4 -> data = mapOfStringStringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'data' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value leaves the reader at the next key, so
                    // unknown keys of any shape are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // type is set to METRIX_MESSAGE here and survives only when the JSON had no "type" key.
        // The other four properties are required; if one is absent, the exception names the Kotlin
        // property.
        val event = SystemParcelEvent(
            type = EventType.METRIX_MESSAGE,
            id = id ?: throw JsonDataException("Required property 'id' missing at " + reader.path),
            time = time ?: throw JsonDataException("Required property 'time' missing at " + reader.path),
            messageName = messageName
                ?: throw JsonDataException("Required property 'messageName' missing at " + reader.path),
            data = data ?: throw JsonDataException("Required property 'data' missing at " + reader.path)
        )
        // For example, an object with only "id", "timestamp", "name" and "data" yields type
        // METRIX_MESSAGE; adding "type" makes the copy use that value instead.
        return event.copy(
            type = type ?: event.type,
            id = event.id,
            time = event.time,
            messageName = event.messageName,
            data = event.data
        )
    }

    override fun toJson(writer: JsonWriter, value: SystemParcelEvent?) {
        // Null is rejected instead of being written as a JSON null.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Writes the same five keys that fromJson matches, in a fixed order, so every written
        // object carries an explicit type.
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("name")
        metrixMessageAdapter.toJson(writer, value.messageName)
        writer.name("data")
        mapOfStringStringAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
