/*
 * Builds the Completable for a paused activity: closes it in the session manager, logs success or
 * failure, then always runs ActivityEndAction; errors become completion.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function

internal class ActivityDurationHandler(val sessionManager: SessionManager) : Function<String, CompletableSource> {
    override fun apply(activityName: String): CompletableSource {
        return sessionManager.closeActivity(activityName)
            .doOnComplete(ActivityDurationLogger(this))
            .doOnError(ActivityDurationErrorLogger(this))
            .doFinally(ActivityEndAction(this))
            .onErrorComplete()
    }
}
