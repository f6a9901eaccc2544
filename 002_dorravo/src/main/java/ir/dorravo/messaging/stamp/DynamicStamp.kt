/*
 * Serializes by calling collectStampData on every write and passing the map to mapWriter, so
 * nothing is cached between parcels.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.mapWriter

/**
 * Stamp whose data is collected again for every parcel
 */
abstract class DynamicStamp : MapStamp() {
    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        mapWriter(moshi, writer, collectStampData())
    }
}
