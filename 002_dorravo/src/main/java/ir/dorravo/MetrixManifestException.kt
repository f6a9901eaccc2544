/*
 * A MetrixException subtype that carries only a message.
 */
package ir.dorravo

import ir.dorravo.internal.MetrixException

class MetrixManifestException(message: String) : MetrixException(message)
