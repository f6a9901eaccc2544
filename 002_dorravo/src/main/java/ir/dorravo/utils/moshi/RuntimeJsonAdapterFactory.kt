/*
 * Gives Moshi polymorphic support for one base type. Subtypes are registered with their labels
 * before the factory is added to Moshi. create then builds one delegate adapter per subtype and
 * wraps them in RuntimeAdapter. On read, RuntimeAdapter peeks ahead for the label to choose a
 * delegate; on write, it chooses by the value's exact class.
 */
package ir.dorravo.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Serializes a base type through the adapter of the value's registered subtype. Reading picks the
 * subtype by the label found under [labelKey]. Writing leaves the label to the subtype adapter,
 * which writes it as one of its own fields.
 */
internal class RuntimeJsonAdapterFactory<T> private constructor(
    private val baseType: Class<T>,
    private val labelKey: String
) : JsonAdapter.Factory {

    companion object {
        fun <T> of(baseType: Class<T>, labelKey: String) = RuntimeJsonAdapterFactory(baseType, labelKey)
    }

    private val subtypes = mutableMapOf<String, Class<*>>()

    /**
     * Adds [subtype] to this factory under [label] and returns this same factory.
     */
    fun registerSubtype(subtype: Class<out T>, label: String): RuntimeJsonAdapterFactory<T> {
        // Registering a label twice keeps the last subtype given for it.
        subtypes[label] = subtype
        return this
    }

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Only the unannotated base type is handled. Anything else returns null, so Moshi asks the
        // next factory.
        if (annotations.isNotEmpty() || Types.getRawType(type) != baseType) return null
        val byLabel = subtypes.mapValues { moshi.adapter<Any>(it.value) }
        // Keyed by class for writing. A subtype registered under two labels keeps the adapter of
        // the label registered later.
        val byClass = subtypes.entries.associate { it.value to byLabel.getValue(it.key) }
        return RuntimeAdapter(byLabel, byClass).nullSafe()
    }

    private inner class RuntimeAdapter(
        private val byLabel: Map<String, JsonAdapter<Any>>,
        private val byClass: Map<Class<*>, JsonAdapter<Any>>
    ) : JsonAdapter<Any>() {

        override fun fromJson(reader: JsonReader): Any? {
            // peekJson reads a copy, so the real reader is still at the object's start when the
            // delegate parses it. The scan stops at the first labelKey; for example, with labelKey
            // type, the object {"type":"a","x":1} gives a.
            val label = reader.peekJson().use { peeked ->
                peeked.beginObject()
                var found: String? = null
                while (found == null && peeked.hasNext()) {
                    if (peeked.nextName() == labelKey) found = peeked.nextString()
                    else peeked.skipValue()
                }
                found
            } ?: throw JsonDataException("Missing label '$labelKey' for ${baseType.simpleName}")
            val adapter = byLabel[label]
                ?: throw JsonDataException("Unknown label '$label' for ${baseType.simpleName}")
            return adapter.fromJson(reader)
        }

        override fun toJson(writer: JsonWriter, value: Any?) {
            // The lookup uses the exact runtime class, so an instance of a subclass of a
            // registered subtype is rejected. The nullSafe wrapper from create keeps null from
            // reaching this point.
            val adapter = byClass[value!!.javaClass]
                ?: throw IllegalArgumentException("Unregistered subtype ${value.javaClass.name} of ${baseType.simpleName}")
            adapter.toJson(writer, value)
        }
    }
}
