/*
 * Converts SessionStopParcelEvent to and from JSON with Moshi, handing each field to a per-type
 * adapter built once from the supplied Moshi. fromJson gathers fields into locals as they arrive.
 * It then builds the object directly, or, when type or flow was absent, through a cached
 * reflective constructor that takes a default-value bitmask. toJson writes all eight keys in a
 * fixed order under the same JSON names, so "timestamp" and "flow" carry the time and screenFlow
 * properties.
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

internal class SessionStopParcelEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionStopParcelEvent>() {
    /**
     * The index of each name here is what selectName returns and what the when branches in
     * fromJson match, so reordering the names means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "id", "sessionId", "sessionNum", "timestamp", "flow", "duration",
            "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> =
            moshi.adapter(EventType::class.java, emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sessionNum")

    private val timeAdapter: JsonAdapter<Time> =
            moshi.adapter(Time::class.java, emptySet(), "time")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "screenFlow")

    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "duration")

    @Volatile
    private var constructorRef: Constructor<SessionStopParcelEvent>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("SessionStopParcelEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): SessionStopParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var screenFlow: List<String>? = null
        var duration: Long? = null
        var connectionType: String? = null
        // All bits start set; reading type clears bit 0 and reading flow clears bit 5, so a bit
        // left set marks a field the synthetic constructor should fill from its default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not listed in options are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)

                    mask = mask and 0x01.inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)

                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)

                4 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "timestamp", reader)

                5 -> {
                    // An explicit JSON null is kept as null and still clears bit 5, so it replaces
                    // the default rather than falling back to it.
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)

                7 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connectionType",
                        "connectionType", reader)
            }
        }
        reader.endObject()
        // -34 is -1 with bits 0 and 5 cleared, meaning both type and flow were read, so the
        // primary constructor is called directly; JSON that has type but lacks flow leaves mask at
        // -2 and takes the reflective path.
        if (mask == -34) {
            return SessionStopParcelEvent(
                type = type as EventType,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                    reader),
                sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum",
                    "sessionNum", reader),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                screenFlow = screenFlow,
                duration = duration ?: throw Util.missingProperty("duration", "duration",
                    reader),
                connectionType = connectionType ?: throw Util.missingProperty(
                    "connectionType", "connectionType", reader)
            )
        }
        // The signature is the eight properties followed by the Int mask and the
        // default-constructor marker, matching the synthetic constructor Kotlin emits for
        // parameters with default values.
        val localConstructor: Constructor<SessionStopParcelEvent> =
                this.constructorRef ?:
                SessionStopParcelEvent::class.java.getDeclaredConstructor(EventType::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType, Time::class.java,
                List::class.java, Long::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Required fields still throw missingProperty here; type is passed even when null, because
        // its mask bit is then still set.
        return localConstructor.newInstance(
            type,
            id ?: throw Util.missingProperty("id", "id", reader),
            sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
            sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
            time ?: throw Util.missingProperty("time", "timestamp", reader),
            screenFlow,
            duration ?: throw Util.missingProperty("duration", "duration", reader),
            connectionType ?: throw Util.missingProperty("connectionType", "connectionType",
                reader),
            mask,
            /* DefaultConstructorMarker */ null
        )
    }

    override fun toJson(writer: JsonWriter, value: SessionStopParcelEvent?) {
        // Null values are left to a nullSafe wrapper, so this adapter rejects null directly.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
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
        writer.name("flow")
        nullableListOfStringAdapter.toJson(writer, value.screenFlow)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}
