/*
 * Holds the session id and a persisted session number, refreshing both only when needsNewSession
 * is true.
 */
package ir.dorravo.session

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.utils.common.IdGenerator
import javax.inject.Inject

internal class SessionCounter @Inject constructor(metrixStorage: MetrixStorage) {
    var needsNewSession: Boolean = true

    /**
     * Defaults to -1, so the first new session makes it 0 and isFirstSession stays true until the
     * next one makes it 1.
     */
    private val sessionNumberStore = metrixStorage.storedInt("user_session_number", -1)
    var sessionNumber by sessionNumberStore

    var sessionId = ""

    /**
     * Synchronized so concurrent callers cannot both see needsNewSession and bump the number
     * twice.
     */
    @Synchronized
    fun startSession() {
        // Generate a new session ID and number if needed
        if (needsNewSession) {
            sessionId = IdGenerator.generateId(SessionIdProvider.SESSION_ID_LENGTH)
            sessionNumber += 1
            needsNewSession = false
        }
    }

    fun isFirstSession(): Boolean {
        return sessionNumber <= 0
    }
}
