package ir.dorravo.internal

/** Base of every exception the SDK throws. */
open class MetrixException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
