package ir.dorravo

/**
 * Resolves the deeplink carried by the stored referrer data, if any.
 */
internal class ReferrerDeeplinkTask(val deeplinkLauncher: DeeplinkLauncher) : () -> Unit {
    /**
     * Does nothing without a stored referrer. resolveDeeplink still applies its first-session and
     * foreground checks.
     */
    override fun invoke() {
        deeplinkLauncher.referrer.getReferrerData().referrer?.let {
            deeplinkLauncher.resolveDeeplink(it)
        }
    }
}
