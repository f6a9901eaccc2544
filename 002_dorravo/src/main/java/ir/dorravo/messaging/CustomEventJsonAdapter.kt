/*
 * Converts CustomEvent objects to and from JSON objects with ten fixed keys, using Moshi's
 * streaming reader and writer. fromJson reads keys in any order into nullable locals, tracks
 * whether "type" was seen in a bit mask, and then builds the event either through the plain
 * constructor or through a Kotlin default-arguments constructor found by reflection and cached.
 * toJson writes every property back under the same keys. The Kotlin property time is read from and
 * written to the JSON key "timestamp".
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

/**
 * Holds one delegate adapter per property type, built once from the given Moshi instance, plus a
 * cached reflective constructor that is shared by every fromJson call on this instance.
 */
internal class CustomEventJsonAdapter(moshi: Moshi) : JsonAdapter<CustomEvent>() {
    /**
     * The order of these names sets the indices that selectName returns, so the when branches in
     * fromJson depend on it: "type" is 0 and "connectionType" is 9. Reordering this list without
     * renumbering those branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "sendPriority",
        "name",
        "attributes",
        "metrics",
        "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")
    /**
     * One String adapter serves id, sessionId, name and connectionType.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sessionNum")
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")
    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "attributes")
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Double::class.javaObjectType), emptySet(), "metrics")

    /**
     * Stays null until the first object that lacks "type" is read, and then holds the looked-up
     * constructor for later calls. Two threads reading at once may both do the lookup, and the
     * last write is the one kept.
     */
    @Volatile
    private var constructorRef: Constructor<CustomEvent>? = null

    /**
     * Returns "GeneratedJsonAdapter(CustomEvent)", and 33 is only the starting capacity of the
     * builder.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("CustomEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): CustomEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var name: String? = null
        var attributes: Map<String, String>? = null
        var metrics: Map<String, Double>? = null
        var connectionType: String? = null
        // Every bit starts set, meaning that parameter uses its default. Only bit 0, for type, is
        // ever cleared, so the mask ends as either -1 (type absent) or -2 (type present).
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value replaces the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // A key that is present with a JSON null value is rejected through
                    // unexpectedNull, whereas a key that is absent is reported later through
                    // missingProperty.
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and 1.inv()
                }
                1 ->
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 ->
                    sessionId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                3 ->
                    sessionNum = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
                4 ->
                    time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "timestamp", reader)
                5 ->
                    sendPriority = sendPriorityAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sendPriority", "sendPriority", reader)
                6 ->
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                7 ->
                    attributes = mapOfStringStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("attributes", "attributes", reader)
                8 ->
                    metrics = mapOfStringDoubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("metrics", "metrics", reader)
                9 ->
                    connectionType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
                -1 -> {
                    // Unknown keys are dropped: the name and its whole value, nested or not, are
                    // skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // From here on, each of the nine properties other than type must have been seen, or
        // missingProperty throws.
        reader.endObject()
        // A mask of -2 means "type" was present; otherwise the synthetic constructor applies its default.
        return if (mask == -2) {
            // The cast is valid because a mask of -2 can only come from the branch that assigned a
            // non-null type.
            CustomEvent(type as EventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader))
        } else {
            // Looks up the constructor that takes the ten properties, then an int mask and a
            // marker parameter, which is Kotlin's form for applying default arguments.
            val localConstructor: Constructor<CustomEvent> =
                this.constructorRef
                    ?: CustomEvent::class.java.getDeclaredConstructor(EventType::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Time::class.java,
                    SendPriority::class.java,
                    String::class.java,
                    Map::class.java,
                    Map::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // type is null here, and mask -1 tells the constructor to use its default for type.
            // The final null fills the marker parameter.
            localConstructor.newInstance(type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
                mask,
                null)
        }
    }

    /**
     * A null value is refused with an exception; to write JSON null for a missing event, wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: CustomEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All ten keys are always written, in the same order as the options list. Each value goes
        // through the same delegate adapter that fromJson uses, so output from this method can be
        // read back by fromJson.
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
        mapOfStringStringAdapter.toJson(writer, value.attributes)
        writer.name("metrics")
        mapOfStringDoubleAdapter.toJson(writer, value.metrics)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}
