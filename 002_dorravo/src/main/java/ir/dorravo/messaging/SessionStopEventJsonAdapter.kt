/*
 * Converts SessionStopEvent objects to and from JSON objects with Moshi, passing each field's
 * value to an adapter obtained from the Moshi instance when this adapter is built. fromJson
 * accepts names in any order, matches them against a fixed option list, and collects each value
 * into a local nullable variable. It then builds the event, throwing when a required field is
 * absent or explicitly null. A bit mask records whether type and flow were present, which decides
 * between a direct constructor call and a reflective call that fills in defaults. The reflective
 * constructor is cached in a volatile field across calls, and toJson writes every field under its
 * JSON name in a fixed order.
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

internal class SessionStopEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionStopEvent>() {

    /**
     * The position of each name here is the value selectName returns, so the when branches in
     * fromJson depend on this order; the property time is keyed as timestamp and screenFlow as
     * flow.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id",
        "sessionId", "sessionNum", "timestamp", "sendPriority", "flow", "duration",
        "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
        emptySet(), "type")

    /**
     * This one String adapter serves id, sessionId and connectionType in both directions.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sessionNum")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "screenFlow")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "duration")

    /**
     * Holds the default-argument constructor, looked up on the first decode that needs it; being
     * volatile, a value stored by one thread is visible to others, and simultaneous first uses at
     * worst repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SessionStopEvent>? = null

    /**
     * The capacity 38 is the exact length of the built text: 21 for the prefix, 16 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SessionStopEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): SessionStopEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var screenFlow: List<String>? = null

        var duration: Long? = null
        var connectionType: String? = null
        // Starts with every bit set; clearing bit 0 marks type as read and clearing bit 6 (0x40)
        // marks screenFlow as read, matching their parameter positions.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown names are consumed together with their value, so decoding continues
                    // at the next property.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and (1).inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> sessionId =  stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
                // A JSON null here throws unexpectedNull, whereas a missing key is caught after
                // the loop by missingProperty; both errors pair the property time with its key
                // timestamp.
                4 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "timestamp", reader)
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sendPriority",  "sendPriority", reader)
                6 -> {
                    // flow is the only field that accepts JSON null; its bit is still cleared, so
                    // an explicit null is passed as null instead of being replaced by a default.
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and (0x40).inv()
                }
                7 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                8 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
            }
        }
        reader.endObject()

        val _result: SessionStopEvent
        // -0x42 equals ~0x41, so only bits 0 and 6 are cleared: both type and flow appeared, no
        // defaults are needed, and the primary constructor is called directly. For example, a
        // payload with type but no flow leaves mask at -2 and takes the reflective branch.
        if (mask == -0x42) {
            _result = SessionStopEvent(
                type = type as EventType,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority = sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                screenFlow = screenFlow,
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                connectionType = connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader))
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameters are the nine properties followed by the Int mask and the default
                // constructor marker, matching the synthetic constructor that Kotlin generates for
                // default arguments.
                localConstructor = SessionStopEvent::class.java.getDeclaredConstructor(EventType::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, Time::class.java,
                    SendPriority::class.java, List::class.java, Long::class.javaPrimitiveType, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // type may be null here when it was absent; its set bit in mask makes the constructor
            // use the default instead, while the required fields are still checked first.
            _result = localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                screenFlow,
                duration ?: throw Util.missingProperty("duration", "duration", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
                mask,
                null)
        }
        return _result
    }

    override fun toJson(writer: JsonWriter, value_: SessionStopEvent?) {
        // Null top-level values are rejected; callers that need null output must wrap this adapter
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in one fixed order, using the same JSON names that fromJson reads.
        writer.name("type")
        eventTypeAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("sessionNum")
        intAdapter.toJson(writer, value_.sessionNum)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value_.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value_.sendPriority)
        writer.name("flow")
        nullableListOfStringAdapter.toJson(writer, value_.screenFlow)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value_.connectionType)
        writer.endObject()
    }
}
