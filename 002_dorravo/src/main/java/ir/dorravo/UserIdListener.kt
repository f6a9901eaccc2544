/*
 * One-method callback that app code implements to receive the user id.
 */
package ir.dorravo

/**
 * Receives the user id assigned by the server, on the main thread.
 */
interface UserIdListener {
    fun onUserIdReceived(userId: String)
}
