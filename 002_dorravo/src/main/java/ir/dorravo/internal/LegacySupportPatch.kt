/*
 * Reads values left in an older key-value store and, on a first session only, carries a stored
 * session count over into the session id provider.
 */
package ir.dorravo.internal

import ir.dorravo.session.SessionIdProvider
import ir.dorravo.utils.DBUtils

internal class LegacySupportPatch(
        private val legacyDatabase: DBUtils,
        private val sessionIdProvider: SessionIdProvider
) {

    fun getLegacyUserId(): String? {
        return legacyDatabase.getStringValue(METRIX_USER_ID, null)
    }

    fun getLegacySessionNum(): Int {
        return legacyDatabase.getIntValue(PREVIOUS_SESSION_NUM_KEY, -1)
    }

    fun checkForLegacySessions() {
        if (sessionIdProvider.isFirstSession()) {
            // The -1 default marks a missing count, so takeIf skips it; a stored 4, for example,
            // becomes the current session number.
            getLegacySessionNum().takeIf { it >= 0 }?.also { num ->
                sessionIdProvider.setCurrentSessionNum(num)
            }
        }
    }

    companion object {
        private const val METRIX_USER_ID = "metrix_user_id"
        private const val PREVIOUS_SESSION_NUM_KEY = "previous_session_num"
    }
}
