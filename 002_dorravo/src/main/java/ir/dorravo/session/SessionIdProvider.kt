/*
 * Holds the current session id and session number, and notifies optional id and number listeners
 * through uiExecutor when they change. renewSessionInfo acts only while dirtySessionInfo is true.
 * It generates a 16-character id, increments the number, clears the flag and calls both listeners,
 * so another renewal needs the flag set back to true from outside. A listener set while the flag
 * is false is called at once with the current value.
 */
package ir.dorravo.session

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.IdGenerator

class SessionIdProvider(metrixStorage: MetrixStorage) {

    var sessionId: String = ""
        private set
    /**
     * Delegated to metrixStorage under "user_session_number" with -1 as default, so the first
     * renewal yields 0.
     */
    var sessionNumber by metrixStorage.storedInt("user_session_number", -1)
        private set
    var dirtySessionInfo = true
    private var sessionIdListener: SessionIdListener? = null
    private var sessionNumberListener: SessionNumberListener? = null

    private fun callSessionListeners() {
        callSessionIdListener()
        callSessionNumberListener()
    }

    private fun callSessionIdListener() {
        sessionIdListener?.let {
            uiExecutor {
                it.onSessionIdChanged(sessionId)
            }
        }
    }

    private fun callSessionNumberListener() {
        sessionNumberListener?.let {
            uiExecutor {
                it.onSessionNumberChanged(sessionNumber)
            }
        }
    }

    fun renewSessionInfo() {
        if (dirtySessionInfo) {
            sessionId = IdGenerator.generateId(SESSION_ID_LENGTH)
            sessionNumber += 1
            dirtySessionInfo = false
            callSessionListeners()
        }
    }

    fun isFirstSession(): Boolean {
        // Both the unrenewed default -1 and the first renewed value 0 count as a first session.
        return sessionNumber <= 0
    }

    fun setCurrentSessionNum(newSessionNumber: Int) {
        // Sets the number directly, without notifying the listener or touching dirtySessionInfo.
        sessionNumber = newSessionNumber
    }

    fun setSessionNumberListener(newSessionNumberListener: SessionNumberListener?) {
        sessionNumberListener = newSessionNumberListener
        if (!dirtySessionInfo) {
            callSessionNumberListener()
        }
    }

    fun setSessionIdListener(newSessionIdListener: SessionIdListener?) {
        sessionIdListener = newSessionIdListener
        if (!dirtySessionInfo) {
            callSessionIdListener()
        }
    }

    companion object {
        const val SESSION_ID_LENGTH = 16
    }
}
