/*
 * Backs Kotlin property delegates and self-saving lists with one private SharedPreferences file.
 * Each delegate pairs a read lambda with an editor write through stored(). Objects and lists use
 * Moshi adapters fetched at each read or write, so adapters added later through enhance are used.
 * JSON that cannot be read logs a warning and falls back to the default or to an empty list.
 */
package ir.dorravo.internal

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Types
import ir.dorravo.internal.log.Mlog
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Key-value storage in a private SharedPreferences file. Objects and lists are kept as JSON made by
 * [MetrixMoshi]. Delegates read on every access and write with `apply()`.
 */
class MetrixStorage(context: Context, private val moshi: MetrixMoshi) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)

    fun storedBoolean(key: String, default: Boolean): ReadWriteProperty<Any?, Boolean> =
        stored({ prefs.getBoolean(key, default) }, { putBoolean(key, it) })

    fun storedInt(key: String, default: Int): ReadWriteProperty<Any?, Int> =
        stored({ prefs.getInt(key, default) }, { putInt(key, it) })

    fun storedString(key: String, default: String): ReadWriteProperty<Any?, String> =
        stored({ prefs.getString(key, null) ?: default }, { putString(key, it) })

    /**
     * A stored value that fails to parse, or that parses to null, yields default.
     */
    fun <T> storedObject(key: String, default: T, type: Class<T>): ReadWriteProperty<Any?, T> =
        stored({ readJson(key, type) ?: default }, { putString(key, moshi.adapter(type).toJson(it)) })

    /**
     * A list persisted under [key]. Adding, removing and clearing store it; after changing an
     * element in place, call [PersistedList.save].
     */
    fun <T> createStoredList(key: String, type: Class<T>): PersistedList<T> {
        // Builds List<T> as a reflective type, because Class<T> alone cannot tell Moshi the
        // element type.
        val listType = Types.newParameterizedType(List::class.java, type)
        return PersistedList(
            load = { readJson<List<T>>(key, listType).orEmpty() },
            store = { items -> prefs.edit().putString(key, moshi.moshi.adapter<List<T>>(listType).toJson(items)).apply() }
        )
    }

    private fun <T> readJson(key: String, type: java.lang.reflect.Type): T? {
        // A missing key returns null without touching Moshi.
        val json = prefs.getString(key, null) ?: return null
        return try {
            moshi.moshi.adapter<T>(type).fromJson(json)
        } catch (e: Exception) {
            Mlog.warn("Storage", "Could not read stored value, using the default", e, "key" to key)
            null
        }
    }

    private fun <T> stored(
        read: () -> T,
        write: SharedPreferences.Editor.(T) -> Unit
    ): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = read()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a read right after a set already sees the new value.
            prefs.edit().apply { write(value) }.apply()
        }
    }

    companion object {
        const val STORAGE_NAME = "metrix_storage"
    }
}

/**
 * A mutable list that stores itself on every structural change. It is loaded on first use.
 */
class PersistedList<T> internal constructor(
    load: () -> List<T>,
    private val store: (List<T>) -> Unit
) : AbstractMutableList<T>() {
    /**
     * Loaded on the first use of any member rather than at construction, so creating the list
     * reads nothing from disk.
     */
    private val items: MutableList<T> by lazy { load().toMutableList() }

    override val size: Int
        get() = items.size

    override fun get(index: Int): T = items[index]

    override fun set(index: Int, element: T): T = items.set(index, element).also { save() }

    /**
     * The inherited addAll and remove(element) route through add, set and removeAt, so adding
     * three items at once stores the list three times.
     */
    override fun add(index: Int, element: T) {
        items.add(index, element)
        save()
    }

    override fun removeAt(index: Int): T = items.removeAt(index).also { save() }

    override fun clear() {
        items.clear()
        save()
    }

    fun save() {
        // Stores a copy, so later changes to items cannot alter what the store lambda was handed.
        store(items.toList())
    }
}
