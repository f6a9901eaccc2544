package ir.dorravo.internal

/** Base of the SDK's own exceptions. */
open class MetrixException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
