/*
 * Reads the application's meta-data Bundle once, on first use, and turns each value into text
 * before any parsing. For example, readBoolean reads "TRUE" as true but gives the default for
 * "yes" or "1". A missing Bundle makes every read null or the default.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/** Reads the app's `<meta-data>` entries of the `<application>` element. */
class ManifestReader(private val context: Context) {
    private val metaData: Bundle? by lazy {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    }

    /**
     * Android stores numeric-looking and boolean values as numbers and booleans, so any value is
     * read back as text.
     */
    @Suppress("DEPRECATION")
    fun readString(key: String): String? = metaData?.get(key)?.toString()

    /** Like [readString], but null for a blank value. */
    fun readNonEmptyString(key: String): String? = readString(key)?.takeIf { it.isNotBlank() }

    /** [default] when the key is absent or not "true"/"false". */
    fun readBoolean(key: String, default: Boolean): Boolean =
        readString(key)?.lowercase()?.toBooleanStrictOrNull() ?: default
}
