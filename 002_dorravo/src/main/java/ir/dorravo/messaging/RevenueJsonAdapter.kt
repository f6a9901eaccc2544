/*
 * Converts Revenue objects to and from JSON objects with Moshi, using one sub-adapter per field
 * type, each obtained from the Moshi instance at construction. fromJson matches keys against a
 * fixed options table and collects field values in nullable locals. It tracks in a bit mask
 * whether "type" was read, then builds Revenue either directly or through a reflected defaults
 * constructor. toJson writes every field back under the same keys in a fixed order. The JSON key
 * for the time property is "timestamp".
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

internal class RevenueJsonAdapter(moshi: Moshi) : JsonAdapter<Revenue>() {
    /**
     * The order of these names sets the index that selectName returns, so the case numbers in
     * fromJson depend on it; inserting or reordering a name here shifts every later case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "sessionId", "sessionNum", "timestamp", "sendPriority", "name", "revenue", "orderId", "currency", "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java, emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sessionNum")

    /**
     * The property is time but its JSON key is "timestamp", which is why error messages pass both
     * names.
     */
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val sendPriorityAdapter: JsonAdapter<SendPriority> = moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "revenue")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "orderId")

    private val revenueCurrencyAdapter: JsonAdapter<RevenueCurrency> = moshi.adapter(RevenueCurrency::class.java, emptySet(), "currency")

    @Volatile
    private var constructorRef: Constructor<Revenue>? = null

    override fun toString(): String {
        return buildString(29) {
            append("GeneratedJsonAdapter(")
            append("Revenue")
            append(')')
        }
    }

    /**
     * Reads one JSON object; an explicit null for any non-null field throws unexpectedNull at
     * once, while a field absent from the object throws missingProperty only after the whole
     * object is consumed.
     */
    override fun fromJson(reader: JsonReader): Revenue {
        // Starts with every bit set; bit 0 set means "type" was not seen and its constructor
        // default must be used.
        var mask0 = -1
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var name: String? = null
        var revenue: Double? = null
        var orderId: String? = null
        var currency: RevenueCurrency? = null
        var connectionType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Repeated keys overwrite the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra fields
                    // never fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = eventTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)
                    // Clears bit 0: -1 and -2 (all ones except bit 0) gives -2, marking "type" as
                    // supplied.
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    id = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                }

                2 -> {
                    sessionId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                }

                3 -> {
                    sessionNum = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
                }

                4 -> {
                    time = timeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("time", "timestamp", reader)
                }

                5 -> {
                    sendPriority = sendPriorityAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("sendPriority", "sendPriority", reader)
                }

                6 -> {
                    name = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("name", "name", reader)
                }

                7 -> {
                    revenue = doubleAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("revenue", "revenue", reader)
                }

                8 -> {
                    // The only field that may be null or absent; either way orderId stays null
                    // without an error.
                    orderId = nullableStringAdapter.fromJson(reader)
                }

                9 -> {
                    currency = revenueCurrencyAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("currency", "currency", reader)
                }

                10 -> {
                    connectionType = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
                }
            }
        }
        reader.endObject()
        // -2 means "type" was read, so every argument is known and the primary constructor is
        // called; the cast cannot fail because type was assigned when bit 0 was cleared.
        if (mask0 == -2) {
            return Revenue(
                    type as EventType,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    sessionId
                            ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                    sessionNum
                            ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                    time ?: throw Util.missingProperty("time", "timestamp", reader),
                    sendPriority
                            ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    revenue ?: throw Util.missingProperty("revenue", "revenue", reader),
                    orderId,
                    currency ?: throw Util.missingProperty("currency", "currency", reader),
                    connectionType
                            ?: throw Util.missingProperty("connectionType", "connectionType", reader)
            )
        }
        // When "type" is missing, this uses the synthetic constructor Kotlin generates for default
        // arguments: the 11 field parameters, then an int mask whose set bits pick defaults, then
        // a marker argument. A null type is passed and ignored because bit 0 is still set.
        val localConstructor: Constructor<Revenue> = constructorRef ?: Revenue::class.java.getDeclaredConstructor(EventType::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Time::class.java, SendPriority::class.java, String::class.java, Double::class.javaPrimitiveType, String::class.java, RevenueCurrency::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // Passes mask0 (-1 here) so the constructor applies Revenue's own default for the first
        // parameter, while all the other fields still come from the JSON.
        return localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId
                        ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum
                        ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                revenue ?: throw Util.missingProperty("revenue", "revenue", reader),
                orderId,
                currency ?: throw Util.missingProperty("currency", "currency", reader),
                connectionType
                        ?: throw Util.missingProperty("connectionType", "connectionType", reader),
                mask0,
                /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Always writes all eleven keys in the order below; orderId is passed to the nullable adapter,
     * so a null orderId is written as a JSON null and not rejected.
     */
    override fun toJson(writer: JsonWriter, value_: Revenue?) {
        if (value_ == null) {
            // A null Revenue is rejected instead of being written as JSON null; the message points
            // to nullSafe() for callers that need nulls.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value_.sendPriority)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("revenue")
        doubleAdapter.toJson(writer, value_.revenue)
        writer.name("orderId")
        // The key is always written here, even when orderId is null.
        nullableStringAdapter.toJson(writer, value_.orderId)
        writer.name("currency")
        revenueCurrencyAdapter.toJson(writer, value_.currency)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value_.connectionType)
        writer.endObject()
    }
}
