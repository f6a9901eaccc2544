/*
 * Counts the resumed activities and derives from that count whether the app is in the foreground.
 */
package ir.dorravo.lifecycle

/**
 * Whether any activity of the app is resumed. Updated by [AppLifecycleNotifier] on the CPU thread.
 */
class AppState {
    @Volatile
    internal var resumedActivities = 0

    val onForeground: Boolean
        get() = resumedActivities > 0
}
