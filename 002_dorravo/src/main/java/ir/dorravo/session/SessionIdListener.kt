/*
 * Callback interface with one call per new session id.
 */
package ir.dorravo.session

/**
 * Receives each new session id on the main thread.
 */
interface SessionIdListener {
    fun onSessionIdChanged(sessionId: String)
}
