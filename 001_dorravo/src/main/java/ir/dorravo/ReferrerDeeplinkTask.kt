package ir.dorravo

/**
 * Resolves the deeplink carried by the stored referrer data, if any.
 */
internal class ReferrerDeeplinkTask(val deeplinkHandler: DeeplinkLauncher) : () -> Unit {
    /**
     * Does nothing without a stored referrer. resolveDeeplink still applies its first-session and
     * foreground checks.
     */
    override fun invoke() {
        deeplinkHandler.referrer.getReferrerData().referrer?.let {
            deeplinkHandler.resolveDeeplink(it)
        }
    }
}
