package ir.dorravo

/**
 * Resolves the deeplink carried by the stored referrer data, if any.
 */
internal class ReferrerDeeplinkTask(val deeplinkHandler: DeeplinkHandler) : () -> Unit {
    /**
     * Does nothing without a stored referrer. resolveDeeplink still applies its first-session and
     * foreground checks.
     */
    override fun invoke() {
        deeplinkHandler.referrer.referrerData.referrer?.let {
            deeplinkHandler.resolveDeeplink(it)
        }
    }
}
