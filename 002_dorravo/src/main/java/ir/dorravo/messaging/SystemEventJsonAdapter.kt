/*
 * Converts SystemEvent objects to and from JSON objects with Moshi, handing each field to a
 * per-type adapter obtained once in the constructor. Reading walks the object's keys through a
 * fixed option table and keeps the last value seen for each key. It then builds the event
 * directly, or, when "type" is absent, through a reflective constructor that fills in defaults.
 * Writing always emits all seven keys in one fixed order, so unknown keys skipped while reading
 * are not written back.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

internal class SystemEventJsonAdapter(moshi: Moshi) : JsonAdapter<SystemEvent>() {
    /**
     * Key order matters because selectName returns the position in this list: index 0 is "type"
     * and 6 is "connectionType", matching the when branches in fromJson. The JSON keys "timestamp"
     * and "name" feed the time and messageName properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "timestamp", "sendPriority",
        "name", "data", "connectionType")
    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")
    /**
     * Serves both String properties, id and connectionType.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")
    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")
    private val metrixMessageAdapter: JsonAdapter<MetrixMessage> =
        moshi.adapter(MetrixMessage::class.java, emptySet(), "messageName")
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
            emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<SystemEvent>? = null

    override fun toString(): String {
        // The capacity 33 only presizes the builder; the result is
        // GeneratedJsonAdapter(SystemEvent).
        return StringBuilder(33).append("GeneratedJsonAdapter(").append("SystemEvent")
            .append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): SystemEvent {
        var type: EventType? = null
        var id: String? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var messageName: MetrixMessage? = null
        var data: Map<String, String>? = null
        var connectionType: String? = null
        // Bit mask of parameters still left to their default. All bits start set (-1), and only
        // bit 0, for type, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for keys not in options, and those pairs are skipped. A
            // repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = eventTypeAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here, while a key that never appears is
                    // only reported after the object ends.
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    // Clearing bit 0 marks type as supplied: -1 and ~1 gives -2, the value checked
                    // after endObject.
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                2 -> {
                    time = timeAdapter.fromJson(reader)
                    if (time == null) {
                        throw Util.unexpectedNull("time", "timestamp", reader)
                    }
                }
                3 -> {
                    sendPriority = sendPriorityAdapter.fromJson(reader)
                    if (sendPriority == null) {
                        throw Util.unexpectedNull("sendPriority", "sendPriority", reader)
                    }
                }
                4 -> {
                    messageName = metrixMessageAdapter.fromJson(reader)
                    if (messageName == null) {
                        throw Util.unexpectedNull("messageName", "name", reader)
                    }
                }
                5 -> {
                    data = mapOfStringStringAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
                6 -> {
                    connectionType = stringAdapter.fromJson(reader)
                    if (connectionType == null) {
                        throw Util.unexpectedNull("connectionType", "connectionType", reader)
                    }
                }
            }
        }
        reader.endObject()
        // mask0 is -2 exactly when type was read, which is why the cast of type to EventType
        // cannot see null here. Missing required keys throw missingProperty, checked in argument
        // order starting with id.
        if (mask0 == -2) {
            // Every defaulted property was present in the JSON. Call the constructor directly.
            return SystemEvent(type as EventType,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    time ?: throw Util.missingProperty("time", "timestamp", reader),
                    sendPriority
                        ?: throw Util.missingProperty("sendPriority",
                            "sendPriority",
                            reader),
                    messageName
                        ?: throw Util.missingProperty("messageName",
                            "name",
                            reader),
                    data ?: throw Util.missingProperty("data_", "data", reader),
                    connectionType
                        ?: throw Util.missingProperty("connectionType",
                            "connectionType",
                            reader))
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<SystemEvent> =
                this.constructorRef
                    ?: SystemEvent::class.java.getDeclaredConstructor(EventType::class.java,
                        String::class.java,
                        Time::class.java,
                        SendPriority::class.java,
                        MetrixMessage::class.java,
                        Map::class.java,
                        String::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Stores the resolved constructor so later reads skip the reflective
                        // lookup.
                        this.constructorRef = it
                    }
            // type is passed as null and mask0 stays -1, so bit 0 tells the constructor to use
            // SystemEvent's own default for type. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority
                    ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                messageName
                    ?: throw Util.missingProperty("messageName", "name", reader),
                data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType
                    ?: throw Util.missingProperty("connectionType",
                        "connectionType",
                        reader),
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: SystemEvent?) {
        // Refuses null, so this adapter never writes a JSON null for an event; wrapping it with
        // nullSafe() handles that case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order and under the same JSON names as options, so the
        // written object contains every key fromJson looks for.
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value_.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value_.sendPriority)
        writer.name("name")
        metrixMessageAdapter.toJson(writer, value_.messageName)
        writer.name("data")
        mapOfStringStringAdapter.toJson(writer, value_.data)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value_.connectionType)
        writer.endObject()
    }
}
