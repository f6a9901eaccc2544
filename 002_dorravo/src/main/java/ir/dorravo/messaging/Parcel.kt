/*
 * Models a parcel as an id plus its events and serializes it for sending. Adapter.toJson opens the
 * JSON object, and Parcel.toJson fills it with an events array, one entry per event written by
 * Moshi's ParcelEvent adapter. Parsing is refused, and subclasses can override toJson to add
 * fields.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.utils.common.IdGenerator

/**
 * This is one unit of messaging to the webserver. An immutable
 * container for any amount of [ParcelEvent]s.
 */
internal open class Parcel(
    val parcelId: String,
    val events: List<ParcelEvent>
) {
    companion object {
        private const val PARCEL_ID_LENGTH = 16
        private const val PARCEL_EVENTS_KEY = "events"

        fun generateParcelId(): String = IdGenerator.generateId(PARCEL_ID_LENGTH)
    }

    /**
     * Writes only the events name and array, never parcelId, so the caller must already have begun
     * an object, as Adapter.toJson does.
     */
    open fun toJson(moshi: Moshi, writer: JsonWriter) {
        val parcelEventAdapter = moshi.adapter(ParcelEvent::class.java)
        writer.apply {
            name(PARCEL_EVENTS_KEY)
            beginArray()
            events.forEach {
                parcelEventAdapter.toJson(this, it)
            }
            endArray()
        }
    }

    open class Adapter(val moshi: Moshi) : JsonAdapter<Parcel>() {
        /**
         * Parcels are only serialized, so reading one always throws.
         */
        override fun fromJson(reader: JsonReader?): Parcel? {
            throw NotImplementedError("Parcel Json parsing is not supported")
        }

        override fun toJson(writer: JsonWriter?, value: Parcel?) {
            // A null writer writes nothing, while a null value still produces an empty object {}.
            writer ?: return
            writer.apply {
                beginObject()
                value?.toJson(moshi, writer)
                endObject()
            }
        }
    }
}
