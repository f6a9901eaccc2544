package ir.dorravo

import android.content.Context
import android.content.Intent
import android.net.Uri
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.callForResponse
import ir.dorravo.lifecycle.AppState
import ir.dorravo.network.NetworkCourier
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.session.SessionIdProvider

private const val DEEPLINK_LISTENER_CALLED = "deeplink_listener_called"

internal class DeeplinkLauncher(
    val sessionIdProvider: SessionIdProvider,
    val networkCourier: NetworkCourier,
    val referrerLifecycle: ReferrerLifecycle,
    val referrer: Referrer,
    val context: Context,
    val appState: AppState,
    metrixStorage: MetrixStorage
) {
    var pendingUri: Uri? = null
    var responseListener: OnDeeplinkResponseListener? = null
    /**
     * Persisted; it stays true when a resolved deeplink could not yet be passed to the listener.
     */
    var shouldCallListener: Boolean by metrixStorage.storedBoolean(DEEPLINK_LISTENER_CALLED, false)

    fun resolveDeeplink(encodedReferrer: String) {
        // Deferred deeplinks are only handled in the first session and while in the foreground.
        if (!sessionIdProvider.isFirstSession() || !appState.onForeground) return

        // Example, writing the token key as K: a referrer that decodes to "K=abc&is_deeplink=true"
        // passes isDeeplinkUrl and yields the token "abc". Anything that fails the check gives
        // null, and the method ends silently.
        val uriString: String? = encodedReferrer.run {
            Uri.decode(this).let { if (it.isDeeplinkUrl()) it else null }
        }
        uriString?.let {
            // This only catches synchronous failures; errors of the request go to
            // DeeplinkErrorHandler.
            try {
                // The token is everything after the first '=' of the first "metrix_token="
                // segment.
                it.split("&")
                    .firstOrNull { it.startsWith("${Constants.METRIX_TOKEN_KEY}=") }
                    ?.substringAfter("=")
                    ?.let {
                        // On a response, a missing location header becomes an empty string that
                        // LOCATION_REGEX cannot match, so it is logged as an invalid location with
                        // Location shown as null.
                        networkCourier.getDeeplink(it).callForResponse(
                            onFailure = DeeplinkErrorHandler,
                            onResponse = { response ->
                                val locationHeader = response.headers()["location"]
                                val location = locationHeader ?: ""
                                LOCATION_REGEX.find(location)?.destructured?.let { (host, scheme) ->
                                    Uri.parse("$scheme://$host")
                                }?.let {
                                    // Saved before launching so that, if launchDeeplink finds no
                                    // listener or no foreground, setDeepLinkResponseListener can
                                    // still deliver it.
                                    pendingUri = it
                                    shouldCallListener = true
                                    launchDeeplink(it)
                                } ?: Mlog.error(
                                    "Deeplink", "Invalid tracker location provided.",
                                    "Location" to locationHeader
                                )
                            }
                        )
                    }
            } catch (e: Exception) {
                Mlog.error.withError(e).withTag("Deeplink").log()
            }
        }
    }

    /**
     * Reached both from a fresh response and from a listener registration. Every call that passes
     * the check asks the listener again and may open the deeplink again.
     */
    fun launchDeeplink(uri: Uri?) {
        val listener = responseListener
        if (appState.onForeground && uri != null && listener != null) {
            // Cleared only when the listener is actually reached. Otherwise the stored flag
            // remains set.
            shouldCallListener = false
            var shouldOpen = false
            uiExecutor {
                shouldOpen = listener.launchReceivedDeeplink(uri)
                // Scheduled from inside the UI block, so shouldOpen already holds the listener's
                // answer.
                cpuExecutor {
                    if (shouldOpen) {
                        // setPackage limits the intent to this app. NEW_TASK is needed to start an
                        // activity from a non-activity context.
                        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            setPackage(context.packageName)
                        }
                        // Checking first avoids ActivityNotFoundException when no activity in this
                        // app handles the URI.
                        if (context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
                            Mlog.info(
                                "Deeplink", "Opening deferred deeplink",
                                "deeplink" to uri.toString()
                            )
                            context.startActivity(intent)
                        } else {
                            Mlog.warn(
                                "Deeplink", "Unable to open deeplink",
                                "deeplink" to uri.toString()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires both markers and at least one '&', since the token is read from an '&'-separated
     * segment.
     */
    fun String.isDeeplinkUrl(): Boolean {
        // Example: "K=abc&is_deeplink=true" splits into two parts and passes, while "K=abc" alone
        // gives one part and fails. contains() matches anywhere in the string, not only at the
        // start of a segment.
        val params = this.split("&")
        return this.contains(Constants.METRIX_TOKEN_KEY) &&
                this.contains("is_deeplink=true") &&
                params.size >= 2
    }

    /**
     * Waits for the referrer, then resolves the deeplink it may carry.
     */
    fun checkForDeferredDeeplink() {
        referrerLifecycle.waitForReferrerData(ReferrerDeeplinkTask(this))
    }

    /**
     * Registers the deeplink listener. Any deeplink that arrived before registration is then
     * delivered.
     */
    fun setDeepLinkResponseListener(listener: OnDeeplinkResponseListener?) {
        // Assigned before the replay check because launchDeeplink reads responseListener, not the
        // argument.
        responseListener = listener
        // Replay needs a pendingUri from this process, a non-empty session id and the flag still
        // set. A null listener is stored, and launchDeeplink then does nothing.
        pendingUri?.let { uri ->
            if (sessionIdProvider.sessionId.isNotEmpty() && shouldCallListener) {
                launchDeeplink(uri)
            }
        }
    }

    companion object {
        private val LOCATION_REGEX = """intent://(.*)#.*scheme=([^;]*);""".toRegex()
    }
}
