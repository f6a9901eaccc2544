package ir.dorravo

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.uiThread
import ir.dorravo.core.LegacySupport
import ir.dorravo.core.MetrixLifecycle
import ir.dorravo.lifecycle.AppState
import ir.dorravo.utils.log.Mlog
import javax.inject.Inject

/**
 * Used for loading userId from storage and
 * persisting it.
 * It's also used for getting [UserIdListener] & passing it
 * to [UserIdDeliveryTask] which then passed into [uiThread].
 */
internal class UserIdManager @Inject constructor(
    val metrixLifecycle: MetrixLifecycle,
    val legacySupport: LegacySupport,
    val appState: AppState,
    metrixStorage: MetrixStorage
) {
    /**
     * Persisted under "metrix_user_id"; the empty default means no id has been stored yet.
     */
    var userId: String by metrixStorage.storedString("metrix_user_id", "")
        private set
    var userIdListener: UserIdListener? = null

    /**
     * A null id is ignored, so the stored id is never cleared through this method.
     */
    fun updateUserId(id: String?) {
        id?.let {
            Mlog.debug("Event", "Updating userId", "New id" to it)
            userId = it
            // Store first, then signal, so anything reacting to the relay reads the new id.
            metrixLifecycle.userIdRelay.accept(true)

            // The listener is only told while the app is in the foreground, and always on the UI
            // thread.
            if (appState.onForeground) {
                userIdListener?.let {
                    uiThread(UserIdDeliveryTask(it, this))
                }
            }
        }
    }
}
