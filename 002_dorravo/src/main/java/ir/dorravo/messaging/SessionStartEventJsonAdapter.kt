/*
 * Converts a SessionStartEvent to and from a JSON object with Moshi, delegating each property to
 * an adapter obtained once from the Moshi instance at construction. Reading fills one nullable
 * local per known key and skips unknown keys. A bit mask records whether "type" was seen, which
 * decides between the plain constructor and a reflectively found Kotlin default-argument
 * constructor, cached in a volatile field. Writing emits all seven keys in a fixed order, with the
 * time property under the key "timestamp".
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

internal class SessionStartEventJsonAdapter(moshi: Moshi) : JsonAdapter<SessionStartEvent>() {
    /**
     * The position of each name here is the index that selectName returns, so the branches in
     * fromJson must keep this same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "type", "id", "sessionId", "sessionNum", "timestamp", "sendPriority", "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java, emptySet(), "type")

    /**
     * One String adapter serves id, sessionId and connectionType.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sessionNum")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
            moshi.adapter(SendPriority::class.java, emptySet(),
                    "sendPriority")

    /**
     * Caches the reflective constructor lookup. Two threads racing here just repeat the lookup and
     * store equivalent values.
     */
    @Volatile
    private var constructorRef: Constructor<SessionStartEvent>? = null

    override fun toString(): String {
      return "GeneratedJsonAdapter(SessionStartEvent)"
    }

    override fun fromJson(reader: JsonReader): SessionStartEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var connectionType: String? = null
        // All bits start set, meaning every defaultable parameter should use its default. Only bit
        // 0, for type, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name must be consumed before its value can be skipped.
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for type is rejected, not treated as absent, even
                    // though type has a default.
                    type = eventTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)
                    // Example: -1 (0xFFFFFFFF) AND 0xFFFFFFFE gives 0xFFFFFFFE, recording that
                    // type was read.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // These properties have no mask bit. If one is absent it stays null and
                // missingProperty is thrown when the object is built.
                1 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> sessionId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                3 -> sessionNum = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
                4 -> time = timeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("time", "timestamp", reader)
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sendPriority", "sendPriority", reader)
                6 -> connectionType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
            }
        }
        reader.endObject()
        // Equality holds only when type was read, so every argument is known and the primary
        // constructor can be called directly.
        if (mask0 == 0xFFFFFFFE.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return SessionStartEvent(
                    type = type as EventType,
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                            reader),
                    sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum",
                            reader),
                    time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                    sendPriority = sendPriority ?: throw Util.missingProperty("sendPriority",
                            "sendPriority", reader),
                    connectionType = connectionType ?: throw Util.missingProperty("connectionType",
                            "connectionType",
                            reader)
            )
        } else {
            // This constructor takes the seven properties plus an Int mask and a marker. Set mask
            // bits tell Kotlin to use the declared default for those parameters.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SessionStartEvent> = this.constructorRef
                    ?: SessionStartEvent::class.java.getDeclaredConstructor(
                            EventType::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Time::class.java, SendPriority::class.java,
                            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            // type is still null here, and bit 0 of mask0 makes the constructor ignore it and
            // apply its default. The trailing null fills the marker slot.
            return localConstructor.newInstance(type, id ?: throw
            Util.missingProperty("id", "id", reader),
                    sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                    sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                    time ?: throw Util.missingProperty("time", "timestamp", reader), sendPriority
                    ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                    connectionType ?: throw Util.missingProperty("connectionType", "connectionType",
                            reader),
                    mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SessionStartEvent?) {
        // This adapter does not write JSON null itself; a nullable value needs the nullSafe()
        // wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written each time, including type even when it holds its default, so
        // fromJson on this output takes the direct-constructor branch.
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
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }

}
