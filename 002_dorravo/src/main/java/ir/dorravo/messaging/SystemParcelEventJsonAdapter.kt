/*
 * Converts SystemParcelEvent to and from a JSON object with the keys type, id, timestamp, name,
 * data and connectionType, and hands each value to an adapter taken from the Moshi instance at
 * construction. fromJson reads the keys in any order and rejects JSON nulls and missing required
 * keys. It then picks the plain constructor or a reflective defaults constructor, depending on
 * whether type was present. toJson writes all six keys back in a fixed order.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

import ir.dorravo.internal.utils.common.Time

import java.lang.reflect.Constructor

internal class SystemParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<SystemParcelEvent>() {
    /**
     * The index of each key here is the branch number selectName returns in fromJson, so
     * reordering these strings means renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "timestamp", "name", "data",
        "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
        emptySet(), "type")

    /**
     * Shared by id and connectionType, since both are plain strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val metrixMessageAdapter: JsonAdapter<MetrixMessage> =
        moshi.adapter(MetrixMessage::class.java, emptySet(), "messageName")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
            String::class.java), emptySet(), "data")

    /**
     * Holds the reflectively found defaults constructor after the first fromJson call that needs
     * it; concurrent first calls may each look it up, and whichever stores last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<SystemParcelEvent>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("SystemParcelEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): SystemParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var time: Time? = null
        var messageName: MetrixMessage? = null
        var data_: Map<String, String>? = null
        var connectionType: String? = null
        // Bit mask of parameters that still need their default: it starts with every bit set, and
        // only bit 0 (type) is ever cleared, because type is the only property allowed to be
        // absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type",
                        reader)
                    // -1 and 0xfffffffe gives 0xfffffffe, which clears bit 0 to mark type as
                    // supplied; a repeated type key clears it again and the later value wins, as
                    // for every other key.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // A JSON null for any key throws unexpectedNull at once, naming both the property
                // and its JSON key, rather than falling through to the missing-property check.
                1 -> id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                2 -> time = timeAdapter.fromJson(reader) ?: throw unexpectedNull("time",
                    "timestamp",
                    reader)
                3 -> messageName = metrixMessageAdapter.fromJson(reader) ?: throw unexpectedNull("messageName",
                    "name",
                    reader)
                4 -> data_ =
                    mapOfStringStringAdapter.fromJson(reader) ?: throw unexpectedNull("data_",
                        "data", reader)
                5 -> connectionType =
                    stringAdapter.fromJson(reader) ?: throw unexpectedNull("connectionType",
                        "connectionType", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: input containing type leaves mask0 at 0xfffffffe and takes the direct call,
        // where type cannot be null because bit 0 is cleared only after a non-null assignment;
        // input lacking type keeps mask0 at -1 and goes reflective; in both paths any other absent
        // key throws missingProperty.
        return if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            SystemParcelEvent(
                type = type as EventType,
                id = id ?: throw missingProperty("id", "id", reader),
                time = time ?: throw missingProperty("time", "timestamp", reader),
                messageName = messageName ?: throw missingProperty("messageName", "name", reader),
                data = data_ ?: throw missingProperty("data_", "data", reader),
                connectionType = connectionType ?: throw missingProperty("connectionType",
                        "connectionType",
                        reader),
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SystemParcelEvent> =
                constructorRef ?: SystemParcelEvent::class.java.getDeclaredConstructor(EventType::class.java, String::class.java, Time::class.java, MetrixMessage::class.java, Map::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // type is passed as null with bit 0 still set in mask0, so the constructor substitutes
            // its default; the trailing null fills the marker parameter that sets this
            // constructor's signature apart.
            localConstructor.newInstance(type, id ?: throw missingProperty("id", "id", reader),
                time ?: throw missingProperty("time", "timestamp", reader),
                messageName ?: throw missingProperty("messageName", "name", reader),
                data_ ?: throw missingProperty("data_", "data", reader),
                connectionType ?: throw missingProperty("connectionType", "connectionType", reader),
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SystemParcelEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written under their JSON names (timestamp, name, data) rather than property
        // names, matching what fromJson accepts, so output read back restores each value to its
        // property.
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
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}
