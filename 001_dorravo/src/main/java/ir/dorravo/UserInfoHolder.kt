/*
 * Keeps the user id in persistent storage and announces it to the library and the app.
 * updateUserId and checkUserIdStatus both end with metrixLifecycle.userIdCaptured(), so either
 * path can release work waiting for the id. The listener is held only in memory while the id
 * survives restarts, so an app that registers after the id arrived still receives it through
 * setUserIdListener.
 */
package ir.dorravo

import ir.dorravo.internal.LegacySupportPatch
import ir.dorravo.internal.MetrixLifecycle
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.uiExecutor
import ir.dorravo.lifecycle.AppState
import ir.dorravo.internal.log.Mlog

/**
 * Used for loading userId from storage and
 * persisting it.
 * It's also used for getting [UserIdListener] & passing it
 * to [UserIdDeliveryTask] which then passed into [uiExecutor].
 */
internal class UserInfoHolder(
    val metrixLifecycle: MetrixLifecycle,
    val legacySupport: LegacySupportPatch,
    val appState: AppState,
    metrixStorage: MetrixStorage
) {
    /**
     * Persisted under "metrix_user_id"; the empty default means no id has been stored yet.
     */
    var userId: String by metrixStorage.storedString("metrix_user_id", "")
        private set
    private var userIdListener: UserIdListener? = null

    /**
     * A null id is ignored, so the stored id is never cleared through this method.
     */
    fun updateUserId(id: String?) {
        // An empty but non-null id is still stored and signalled. After that, the isEmpty checks
        // treat the id as unset.
        id?.let {
            Mlog.debug("Event", "Updating userId", "New id" to it)
            userId = it
            // Store first, then signal, so blocks waiting for the user id read the new id.
            metrixLifecycle.userIdCaptured()

            // The listener is only told while the app is in the foreground, and always on the UI
            // thread.
            if (appState.onForeground) {
                userIdListener?.let {
                    uiExecutor(UserIdDeliveryTask(it, this))
                }
            }
        }
    }

    /**
     * Sets the user id listener and, while the app is in foreground, delivers an already known user id to it.
     */
    fun setUserIdListener(listener: UserIdListener?) {
        userIdListener = listener
        // Delivery needs a non-empty userId, the app in foreground and a non-null listener. A
        // null listener only clears the stored one.
        if (userId.isNotEmpty() && appState.onForeground && listener != null) {
            uiExecutor(UserIdDeliveryTask(listener, this))
        }
    }

    /**
     * Adopts an older install's user id when none is stored; a known id lets the flows waiting
     * for it run.
     */
    fun checkUserIdStatus() {
        // Example: with the stored id empty and a legacy id of "u1", userId becomes "u1" and the
        // next line signals. With both empty, nothing is signalled.
        if (userId.isEmpty()) legacySupport.getLegacyUserId()?.let { userId = it }
        if (userId.isNotEmpty()) metrixLifecycle.userIdCaptured()
    }
}
