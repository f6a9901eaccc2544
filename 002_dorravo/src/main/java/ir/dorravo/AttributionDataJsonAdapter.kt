/*
 * Converts AttributionData to and from JSON by hand, matching each key against a fixed list of
 * seven names. Reading records which keys appeared in a bit mask. When all seven were seen it
 * calls the plain constructor. Otherwise it calls the data class's defaults-filling constructor
 * through reflection, so absent fields take their declared defaults. Writing always emits all
 * seven keys in the same order.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Generated using Moshi
 */
class AttributionDataJsonAdapter(moshi: Moshi) : JsonAdapter<AttributionData>() {
    /**
     * The order here sets the indexes that selectName returns, and the when branches below depend
     * on them. Reordering names without reordering the branches would put values into the wrong
     * fields.
     */
    private val options = Options.of(
        "acquisitionAd",
        "acquisitionAdSet",
        "acquisitionCampaign",
        "acquisitionSource",
        "acquisitionSubId",
        "attributionStatus",
        "trackerToken")
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(),
            "acquisitionAd")
    private val nullableAttributionStatusAdapter = moshi.adapter<AttributionStatus>(AttributionStatus::class.java, emptySet(), "attributionStatus")

    /**
     * Cached reflective constructor. It is volatile so a value stored by one thread is seen by
     * others, and two threads racing on the first lookup just store equivalent results.
     */
    @Volatile
    private var constructorRef: Constructor<AttributionData>? = null
    override fun toString() = buildString(37) {
        append("GeneratedJsonAdapter(").append("AttributionData").append(')')
    }
    override fun fromJson(reader: JsonReader): AttributionData {
        var acquisitionAd: String? = null
        var acquisitionAdSet: String? = null
        var acquisitionCampaign: String? = null
        var acquisitionSource: String? = null
        var acquisitionSubId: String? = null
        var attributionStatus: AttributionStatus? = null
        var trackerToken: String? = null
        // Starts with all bits set, and each key read clears its bit, from 0x1 for acquisitionAd
        // up to 0x40 for trackerToken, so the bits still set mark absent keys. An explicit JSON
        // null still clears the bit, and a repeated key overwrites the earlier value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are dropped without error.
                    reader.skipValue()
                }
                0 -> {
                    acquisitionAd = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xffffffff.toInt() xor 0x1)
                }
                1 -> {
                    acquisitionAdSet = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xffffffff.toInt() xor 0x2)
                }
                2 -> {
                    acquisitionCampaign = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xffffffff.toInt() xor 0x4)
                }
                3 -> {
                    acquisitionSource = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xffffffff.toInt() xor 0x8)
                }
                4 -> {
                    acquisitionSubId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xffffffff.toInt() xor 0x10)
                }
                5 -> {
                    attributionStatus = nullableAttributionStatusAdapter.fromJson(reader)
                    mask = mask and (0xffffffff.toInt() xor 0x20)
                }
                6 -> {
                    trackerToken = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0xffffffff.toInt() xor 0x40)
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with the low seven bits cleared, which means every key appeared and no
        // defaults are needed.
        if (mask == 0xffffff80.toInt()) {
             return AttributionData(
                    acquisitionAd = acquisitionAd,
                    acquisitionAdSet = acquisitionAdSet,
                    acquisitionCampaign = acquisitionCampaign,
                    acquisitionSource = acquisitionSource,
                    acquisitionSubId = acquisitionSubId,
                    attributionStatus = attributionStatus,
                    trackerToken = trackerToken)
        } else {
            // Example: if only trackerToken was present, mask is 0xffffffbf. Bits 0x1 to 0x20
            // remain set, so the defaults constructor fills those six fields with their defaults.
            // Its parameter list is the seven fields, the Int mask and the marker type.
            val localConstructor = this.constructorRef ?:
                    AttributionData::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    AttributionStatus::class.java, String::class.java, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The final null fills the marker parameter, which only serves to tell this
            // constructor's signature apart.
            return localConstructor.newInstance(
                    acquisitionAd,
                    acquisitionAdSet,
                    acquisitionCampaign,
                    acquisitionSource,
                    acquisitionSubId,
                    attributionStatus,
                    trackerToken,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AttributionData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each field value, null or not, goes through its adapter, so every key appears in the
        // output whatever the object holds.
        writer.beginObject()
        writer.name("acquisitionAd")
        nullableStringAdapter.toJson(writer, value.acquisitionAd)
        writer.name("acquisitionAdSet")
        nullableStringAdapter.toJson(writer, value.acquisitionAdSet)
        writer.name("acquisitionCampaign")
        nullableStringAdapter.toJson(writer, value.acquisitionCampaign)
        writer.name("acquisitionSource")
        nullableStringAdapter.toJson(writer, value.acquisitionSource)
        writer.name("acquisitionSubId")
        nullableStringAdapter.toJson(writer, value.acquisitionSubId)
        writer.name("attributionStatus")
        nullableAttributionStatusAdapter.toJson(writer, value.attributionStatus)
        writer.name("trackerToken")
        nullableStringAdapter.toJson(writer, value.trackerToken)
        writer.endObject()
    }
}
