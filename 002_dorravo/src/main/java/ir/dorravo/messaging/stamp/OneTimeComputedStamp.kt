package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.mapWriter

/**
 * Stamp with a json parcel that is computed once, on first use
 */
abstract class OneTimeComputedStamp : MapStamp() {
    /**
     * Public, so any read, not only toJson, triggers and caches the collection.
     */
    val parcelData: Map<String, Any?> by lazy { collectStampData() }

    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        mapWriter(moshi, writer, parcelData)
    }
}
