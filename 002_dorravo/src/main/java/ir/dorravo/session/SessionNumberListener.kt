/*
 * Callback interface with one call per new session number.
 */
package ir.dorravo.session

/**
 * Receives each new session number on the main thread.
 */
interface SessionNumberListener {
    fun onSessionNumberChanged(sessionNumber: Int)
}
