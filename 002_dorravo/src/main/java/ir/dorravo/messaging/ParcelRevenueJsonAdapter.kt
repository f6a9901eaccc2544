/*
 * Maps ParcelRevenue to and from a JSON object with ten keys, using value adapters built from the
 * given Moshi. fromJson reads keys in any order into nullable locals and rejects JSON null for
 * every field except orderId. Each field except type and orderId must be present. When "type" was
 * read it calls the normal constructor; otherwise it calls a reflected constructor that takes a
 * bitmask and caches it. toJson writes all ten keys in a fixed order.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

/**
 * Used by [Moshi] to encode and decode [ParcelRevenue] instances.
 */
internal class ParcelRevenueJsonAdapter(moshi: Moshi) : JsonAdapter<ParcelRevenue>() {
    /**
     * Indexes here match the when branches in fromJson; the JSON key "timestamp" at index 4 fills
     * the time property.
     */
    private val options = JsonReader.Options.of(
        "type", "id", "sessionId", "sessionNum", "timestamp", "name", "revenue", "orderId", "currency", "connectionType"
    )

    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")

    /**
     * Shared by id, sessionId, name and connectionType; each call site rejects null itself.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "sessionNum")

    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "revenue")

    /**
     * Built from the same String type as stringAdapter; orderId is the only field whose null
     * reaches the constructor.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "orderId")

    private val revenueCurrencyAdapter: JsonAdapter<RevenueCurrency> =
        moshi.adapter(RevenueCurrency::class.java, emptySet(), "currency")

    /**
     * Set on the first fromJson without "type"; two threads may both look it up, but they store
     * the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ParcelRevenue>? = null

    /**
     * Yields "GeneratedJsonAdapter(ParcelRevenue)"; 35 is only the builder's starting capacity.
     */
    override fun toString(): String =
        StringBuilder(35).append("GeneratedJsonAdapter(").append("ParcelRevenue").append(')').toString()

    override fun fromJson(reader: JsonReader): ParcelRevenue {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var name: String? = null
        var revenue: Double? = null
        var orderId: String? = null
        var currency: RevenueCurrency? = null
        var connectionType: String? = null
        // Bit 0 is cleared when "type" was read; a set bit makes the constructor use its default value
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key and its value are consumed so that reading goes on without
                    // failing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    // 1.inv() is -2, so -1 and -2 gives -2; no other branch touches mask, so it
                    // ends as -1 or -2.
                    mask = mask and 1.inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> sessionId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)

                3 -> sessionNum = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)

                // The error names the property as time and the JSON key as timestamp.
                4 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "timestamp", reader)
                5 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                6 -> revenue = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("revenue", "revenue", reader)

                // No null check, so a JSON null and an absent key both leave orderId null.
                7 -> orderId = nullableStringAdapter.fromJson(reader)
                8 -> currency = revenueCurrencyAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("currency", "currency", reader)

                9 -> connectionType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
            }
        }
        reader.endObject()

        // Only a read "type" gives -2, and that read rejected null, so the cast below holds.
        if (mask == -2) {
            return ParcelRevenue(
                type = type as EventType,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                revenue = revenue ?: throw Util.missingProperty("revenue", "revenue", reader),
                orderId = orderId,
                currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
                connectionType = connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader)
            )
        }

        // "type" is missing, so go through the synthetic constructor that fills in default values
        val localConstructor: Constructor<ParcelRevenue> = this.constructorRef
            ?: ParcelRevenue::class.java.getDeclaredConstructor(
                EventType::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Time::class.java,
                String::class.java,
                Double::class.javaPrimitiveType,
                String::class.java,
                RevenueCurrency::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // Arguments follow the getDeclaredConstructor list: ten fields, then mask, which here is
        // -1 with bit 0 set, then null in the marker slot. A missing required field still throws
        // before the call.
        return localConstructor.newInstance(
            type,
            id ?: throw Util.missingProperty("id", "id", reader),
            sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
            sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
            time ?: throw Util.missingProperty("time", "timestamp", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            revenue ?: throw Util.missingProperty("revenue", "revenue", reader),
            orderId,
            currency ?: throw Util.missingProperty("currency", "currency", reader),
            connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
            mask,
            null
        )
    }

    /**
     * A null value is rejected with a NullPointerException instead of being written.
     */
    override fun toJson(writer: JsonWriter, value_: ParcelRevenue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys use the names in options, with time under "timestamp", so fromJson reads the output
        // back into the same fields.
        writer.beginObject()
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
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("revenue")
        doubleAdapter.toJson(writer, value_.revenue)
        writer.name("orderId")
        nullableStringAdapter.toJson(writer, value_.orderId)
        writer.name("currency")
        revenueCurrencyAdapter.toJson(writer, value_.currency)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value_.connectionType)
        writer.endObject()
    }
}
