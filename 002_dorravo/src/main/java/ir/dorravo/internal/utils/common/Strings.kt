package ir.dorravo.internal.utils.common

import java.util.Locale

/** Lower case in the root locale; null stays null. */
internal fun String?.toLowerCase(): String? = this?.lowercase(Locale.ROOT)
