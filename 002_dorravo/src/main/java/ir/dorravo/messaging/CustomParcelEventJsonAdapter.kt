/*
 * Converts CustomParcelEvent to and from a JSON object with Moshi, handing each field to a
 * per-type adapter fetched once from the Moshi instance at construction. Reading matches keys
 * against a fixed options table and collects values into nullable locals. It then builds the event
 * with the primary constructor, or, when the type key was absent, reflectively through the
 * constructor that applies defaults. Writing emits all nine keys in a fixed order. The only
 * mutable state is the cached constructor reference.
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

internal class CustomParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<CustomParcelEvent>() {
    /**
     * The index of each key here is what selectName returns, so the when branches in fromJson
     * depend on this order; inserting a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "sessionId",
        "sessionNum", "timestamp", "name", "attributes", "metrics", "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
        emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "sessionNum")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val mapOfStringNullableStringAdapter: JsonAdapter<Map<String, String?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        String::class.java), emptySet(), "attributes")

    /**
     * Double is taken as its boxed type because a generic map argument cannot be a primitive.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        Double::class.javaObjectType), emptySet(), "metrics")

    /**
     * Filled lazily on the first read that lacks "type"; if two threads race, both look up the
     * constructor and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<CustomParcelEvent>? = null

    override fun toString(): String {
        // Capacity 39 equals the final text length: 21 characters for the prefix, 17 for the class
        // name and 1 for the parenthesis.
        return buildString(39) {
            append("GeneratedJsonAdapter(")
            append("CustomParcelEvent")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): CustomParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var timestamp: Time? = null
        var name: String? = null
        var attributes: Map<String, String?>? = null
        var metrics: Map<String, Double>? = null
        var connectionType: String? = null
        // A set bit means the matching constructor parameter should take its default. Starting at
        // -1 marks every parameter as defaulted, and only bit 0, for type, is ever cleared,
        // because type is the only field with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside the options table are dropped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for any field throws, while a repeated key simply
                    // overwrites the earlier value.
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)
                    // Clears bit 0 so the constructor is told that type was supplied: -1 becomes
                    // 0xfffffffe.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                2 -> {
                    sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
                        "sessionId", reader)
                }
                3 -> {
                    sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionNum",
                        "sessionNum", reader)
                }
                4 -> {
                    timestamp = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                        "timestamp", reader)
                }
                5 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                }
                6 -> {
                    attributes = mapOfStringNullableStringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("attributes", "attributes", reader)
                }
                7 -> {
                    metrics = mapOfStringDoubleAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("metrics", "metrics", reader)
                }
                8 -> {
                    connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "connectionType", "connectionType", reader)
                }
            }
        }
        reader.endObject()
        // If every bit except bit 0 is still set, type was read, so the primary constructor is
        // called directly. Missing required keys are checked only here, after the whole object is
        // consumed, and the first absent one in parameter order is reported.
        if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return CustomParcelEvent(
                type = type as EventType,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time = timestamp ?: throw Util.missingProperty("time", "timestamp", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                attributes = attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                metrics = metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                connectionType = connectionType ?: throw Util.missingProperty("connectionType",
                    "connectionType", reader)
            )
        } else {
            // The parameter list mirrors the nine fields, followed by the int mask and the marker
            // type, matching the Kotlin constructor that fills default arguments; the maps appear
            // as raw Map because generics are erased.
            val localConstructor: Constructor<CustomParcelEvent> =
                this.constructorRef ?: CustomParcelEvent::class.java.getDeclaredConstructor(
                       EventType::class.java, String::class.java, String::class.java,
                       Int::class.javaPrimitiveType, Time::class.java, String::class.java,
                       Map::class.java, Map::class.java, String::class.java, Int::class.javaPrimitiveType,
                       Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Type is passed as null here, and the set bit 0 in mask0 makes the constructor
            // substitute EventType.CUSTOM; the final null fills the marker slot.
            return localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                timestamp ?: throw Util.missingProperty("time", "timestamp", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType",
                reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CustomParcelEvent?) {
        // Null is rejected rather than written; callers needing JSON null must wrap this adapter
        // with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in declaration order whatever the input order was, and time is emitted
        // under "timestamp" so the output reads back through fromJson.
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
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("attributes")
        mapOfStringNullableStringAdapter.toJson(writer, value.attributes)
        writer.name("metrics")
        mapOfStringDoubleAdapter.toJson(writer, value.metrics)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}
