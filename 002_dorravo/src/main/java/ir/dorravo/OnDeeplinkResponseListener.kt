package ir.dorravo

import android.net.Uri

/**
 * Receives a deferred deeplink on the main thread.
 */
interface OnDeeplinkResponseListener {
    /**
     * @return true to let the SDK open the deeplink, false to handle it yourself.
     */
    fun launchReceivedDeeplink(deeplink: Uri): Boolean
}
