/*
 * An internal MetrixException subtype that always carries both a message and a cause.
 */
package ir.dorravo.messaging

import ir.dorravo.internal.MetrixException

internal class EventRestoreException(message: String, cause: Throwable) : MetrixException(message, cause)
