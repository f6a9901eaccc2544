/*
 * Holds the app id; reading it before assignment throws UninitializedPropertyAccessException.
 */
package ir.dorravo.internal

internal object MetrixGlobals {
    lateinit var appId: String
}
