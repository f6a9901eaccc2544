/*
 * Builds the Completable for a resumed activity: runs SessionStartTask, logs the update or its
 * error, then pushes true via UpdateFinishedSignal; errors become completion.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function

internal class ActivityResumeHandler(val sessionManager: SessionManager) : Function<String, CompletableSource> {
    override fun apply(activityName: String): CompletableSource {
        return Completable.fromCallable(
            SessionStartTask(sessionManager, activityName),
        )
            .doOnComplete(ActivityUpdateLogger(this))
            .doOnError(ActivityUpdateErrorLogger(this))
            .doFinally(UpdateFinishedSignal(this))
            .onErrorComplete()
    }
}
