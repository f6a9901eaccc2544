/*
 * Extends a parcel with a list of stamps and serializes them after the parent's JSON, as one
 * "metaData" object keyed by each stamp's type name.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.stamp.ParcelStamp

/**
 * A parcel which contains given optional extra stamps
 */
internal class StampedParcel(
    parcel: Parcel,
    val stamps: List<ParcelStamp>
) : Parcel(parcel.parcelId, parcel.events) {
    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        super.toJson(moshi, writer)
        writer.name(PARCEL_STAMP_KEY)
        writer.beginObject()
        // An empty stamp list yields an empty object.
        stamps.forEach {
            writer.name(it.type.stampName)
            it.toJson(moshi, writer)
        }
        writer.endObject()
    }

    companion object {
        const val PARCEL_STAMP_KEY = "metaData"
    }
}
