/*
 * Converts SessionStartParcelEvent to and from a JSON object with Moshi. fromJson matches each key
 * against options, hands the value to a per-type adapter, and records in a bitmask whether the
 * defaulted type was read. After the object closes, that mask chooses between the primary
 * constructor and a reflective defaults constructor. toJson writes all six keys in a fixed order.
 * The only state kept between calls is the cached reflective constructor.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import ir.dorravo.internal.utils.common.Time

import java.lang.reflect.Constructor

internal class SessionStartParcelEventJsonAdapter(moshi: Moshi) :
  JsonAdapter<SessionStartParcelEvent>() {

  /**
   * Position in this list is the index selectName returns in fromJson, so 0 is type and 4 is
   * timestamp; reordering the names requires renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "id",
      "sessionId", "sessionNum", "timestamp", "connectionType")

  private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
      emptySet(), "type")

  /**
   * One String adapter serves id, sessionId and connectionType alike.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "sessionNum")

  private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

  /**
   * Looked up on the first decode that lacks type, then reused; volatile so other threads see the
   * stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<SessionStartParcelEvent>? = null

  override fun toString(): String =
      buildString(45) {
        append("GeneratedJsonAdapter(").append("SessionStartParcelEvent")
            .append(')')
      }

  @Suppress("DEPRECATION")
  override fun fromJson(reader: JsonReader): SessionStartParcelEvent {
    var type: EventType? = null
    var id: String? = null
    var sessionId: String? = null
    var sessionNum: Int? = null
    var time: Time? = null
    var connectionType: String? = null
    // A cleared bit marks a defaulted parameter that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped with their value; a repeated known key overwrites the
      // earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for any known key throws here, while an absent key is only
          // checked after the object ends.
          type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          // Clears bit 0, so once type is read mask0 equals 0xfffffffe and the primary constructor
          // branch is taken.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
        }
        2 -> {
          sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
        }
        3 -> {
          sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
        }
        4 -> {
          time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "timestamp",
              reader)
        }
        5 -> {
          connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "connectionType",
              "connectionType", reader)
        }
      }
    }
    reader.endObject()
    // Required values still missing here throw missingProperty, which names both the property and
    // its JSON key, such as time and timestamp.
    if (mask0 == 0xfffffffe.toInt()) {
      // All defaulted parameters were read, so the primary constructor is used directly
      return SessionStartParcelEvent(type as EventType, id
          ?: throw Util.missingProperty("id", "id", reader), sessionId
          ?: throw Util.missingProperty("sessionId", "sessionId", reader), sessionNum
          ?: throw Util.missingProperty("sessionNum", "sessionNum", reader), time
          ?: throw Util.missingProperty("time", "timestamp", reader), connectionType
          ?: throw Util.missingProperty("connectionType", "connectionType", reader))
    }
    // Otherwise the synthetic defaults constructor fills in the missing values
    val localConstructor: Constructor<SessionStartParcelEvent> = this.constructorRef
        ?: SessionStartParcelEvent::class.java.getDeclaredConstructor(EventType::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Time::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Example: JSON without type leaves mask0 at -1, so bit 0 stays set and the constructor uses
    // its own default for type instead of the null passed here; the trailing null fills the marker
    // parameter.
    return localConstructor.newInstance(type, id
        ?: throw Util.missingProperty("id", "id", reader), sessionId
        ?: throw Util.missingProperty("sessionId", "sessionId", reader), sessionNum
        ?: throw Util.missingProperty("sessionNum", "sessionNum", reader), time
        ?: throw Util.missingProperty("time", "timestamp", reader), connectionType
        ?: throw Util.missingProperty("connectionType", "connectionType", reader),
        mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: SessionStartParcelEvent?): Unit =
      writer.run {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        beginObject()
        name("type")
        eventTypeAdapter.toJson(writer, value_.type)
        name("id")
        stringAdapter.toJson(writer, value_.id)
        name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        name("sessionNum")
        intAdapter.toJson(writer, value_.sessionNum)
        // The time property goes out under the key timestamp, the same key fromJson reads at index
        // 4.
        name("timestamp")
        timeAdapter.toJson(writer, value_.time)
        name("connectionType")
        stringAdapter.toJson(writer, value_.connectionType)
        endObject()
      }
}
