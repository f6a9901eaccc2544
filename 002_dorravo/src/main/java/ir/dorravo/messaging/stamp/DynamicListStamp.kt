/*
 * Serializes by calling collectStampData on every write and passing the rows to listWriter, so
 * nothing is cached between parcels.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.listWriter

/**
 * List stamp whose data is collected again for every parcel
 */
abstract class DynamicListStamp : ListStamp() {
    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        listWriter(moshi, writer, collectStampData())
    }
}
