/*
 * Carries a message plus any number of named data values.
 */
package ir.dorravo.session

import ir.dorravo.internal.MetrixException

internal class SessionException(message: String, vararg val data: Pair<String, Any?>) : MetrixException(message)
