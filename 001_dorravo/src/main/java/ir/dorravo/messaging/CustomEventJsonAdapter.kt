/*
 * Reads and writes CustomEvent as a flat JSON object for Moshi. Each field goes through a delegate
 * adapter taken from the Moshi instance at construction. fromJson matches keys by index against a
 * fixed options list and collects values into nullable locals. It then builds the event after
 * endObject, checking for required values. toJson writes the same nine keys in a fixed order with
 * the same delegates, so its output reads back through fromJson.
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

class CustomEventJsonAdapter(moshi: Moshi) : JsonAdapter<CustomEvent>() {

    /**
     * Order matters: selectName returns the index of the matched key here, and the when branches
     * in fromJson rely on it, from 0 for type to 8 for metrics; adding or reordering a key needs
     * matching branch changes.
     */
    private val options =
        JsonReader.Options.of(
            "type", "id", "sessionId", "sessionNum", "timestamp",
            "sendPriority", "name", "attributes", "metrics"
        )

    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter<EventType>(EventType::class.java, emptySet(), "type")

    /**
     * Shared by id, sessionId and name; the last argument only names the field in Moshi's error
     * messages.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "sessionNum")

    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter<Time>(Time::class.java, emptySet(), "time")

    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter<SendPriority>(SendPriority::class.java, emptySet(), "sendPriority")

    /**
     * The nullable value type allows null entries inside attributes, while the map itself is still
     * required by fromJson.
     */
    private val mapOfStringNullableStringAdapter: JsonAdapter<Map<String, String?>> =
        moshi.adapter<Map<String, String?>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.javaObjectType
            ), emptySet(), "attributes"
        )

    /**
     * Boxed java.lang.Double is used as the value type because a map cannot hold primitive
     * doubles.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> =
        moshi.adapter<Map<String, Double>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                java.lang.Double::class.java
            ), emptySet(), "metrics"
        )

    override fun toString(): String {
        return "GeneratedJsonAdapter(CustomEvent)"
    }

    /**
     * Keys may arrive in any order and any may be absent. Each value is stored as it is read, so a
     * repeated key keeps its last value; for example, {"name":"a","name":"b"} yields name b.
     */
    override fun fromJson(reader: JsonReader): CustomEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var timestamp: Time? = null
        var sendPriority: SendPriority? = null
        var name: String? = null
        var attributes: Map<String, String?>? = null
        var metrics: Map<String, Double>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for any key not in options, so extra fields are skipped instead
            // of failing the parse.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for any known key throws here, even for type, which may be
                // missing but not null.
                0 -> {
                    type = eventTypeAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                }
                2 -> {
                    sessionId = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'sessionId' was null at ${reader.path}")
                }
                3 -> {
                    sessionNum = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'sessionNum' was null at ${reader.path}")
                }
                4 -> {
                    timestamp = timeAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
                }
                5 -> {
                    sendPriority = sendPriorityAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'sendPriority' was null at ${reader.path}")
                }
                6 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                }
                7 -> {
                    attributes = mapOfStringNullableStringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'attributes' was null at ${reader.path}")
                }
                8 -> {
                    metrics = mapOfStringDoubleAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'metrics' was null at ${reader.path}")
                }
            }
        }
        reader.endObject()
        // Only type has a default: a missing type key gives EventType.CUSTOM, and every other
        // missing key throws. Arguments are checked in order, so {"id":"x"} alone fails first on
        // sessionId.
        return CustomEvent(
            type = type ?: EventType.CUSTOM,
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            sessionId = sessionId
                ?: throw JsonDataException("Required property 'sessionId' missing at ${reader.path}"),
            sessionNum = sessionNum
                ?: throw JsonDataException("Required property 'sessionNum' missing at ${reader.path}"),
            time = timestamp
                ?: throw JsonDataException("Required property 'time' missing at ${reader.path}"),
            sendPriority = sendPriority
                ?: throw JsonDataException("Required property 'sendPriority' missing at ${reader.path}"),
            name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
            attributes = attributes
                ?: throw JsonDataException("Required property 'attributes' missing at ${reader.path}"),
            metrics = metrics
                ?: throw JsonDataException("Required property 'metrics' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: CustomEvent?) {
        if (value == null) {
            // Writing null throws instead of emitting a JSON null, so a nullable event needs the
            // nullSafe() wrapper.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine keys are always written, including type, even though fromJson treats type as
        // optional.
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
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("attributes")
        mapOfStringNullableStringAdapter.toJson(writer, value.attributes)
        writer.name("metrics")
        mapOfStringDoubleAdapter.toJson(writer, value.metrics)
        writer.endObject()
    }

}
