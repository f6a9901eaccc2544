package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.listWriter

/**
 * Stamp with a list of json parcels that are computed once, on first use
 */
abstract class OneTimeComputedListStamp : ListStamp() {
    /**
     * Filled on the first toJson call and reused afterwards; a throwing collectStampData is
     * retried next time.
     */
    private val parcelData: List<Map<String, Any?>> by lazy { collectStampData() }

    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        listWriter(moshi, writer, parcelData)
    }
}
