/*
 * Tracks the activities seen in the current session as a persisted list. It also keeps a stored
 * first-session flag, a stored pause time and a session-state relay. addActivity appends an entry
 * whose start and resume times are now, with a duration of zero. closeActivity checks that the
 * named activity is the last entry. If it is, it returns a Completable that, once subscribed, adds
 * the time since that entry's last resume to its duration and saves the list.
 */
package ir.dorravo.session

import android.content.Context
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Completable
import ir.dorravo.eventstore.EventCourier
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.utils.Time
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.now
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

internal class SessionManager @Inject constructor(
    val eventCourier: EventCourier,
    val serverConfig: ServerConfig,
    private val appLifecycleListener: ActivityTracker,
    val sessionIdProvider: SessionCounter,
    val context: Context,
    private val lastSessionHolder: SessionEndStorage,
    metrixStorage: MetrixStorage,
) {

    val sessionFlow = metrixStorage.createStoredList<SessionActivity>("user_session_flow", SessionActivity::class.java)
    var firstSession by metrixStorage.storedBoolean("is_first_session", true)
    /**
     * Created without a value, so subscribers receive nothing until something is first accepted.
     * After that, each new subscriber gets the latest value.
     */
    val sessionStateRelay: BehaviorRelay<Boolean> = BehaviorRelay.create()
    var activityPauseTime: Time by metrixStorage.storedObject("activity_pause_time", Time(0, TimeUnit.MILLISECONDS), Time::class.java)

    fun addActivity(activityName: String) {
        val newActivity = SessionActivity(activityName, now(), now(), 0)
        sessionFlow.add(newActivity)
        Mlog.trace("Session", "Added a new activity to session", "Session" to sessionFlow)
    }

    fun closeActivity(activityName: String): Completable {
        // Mismatches are reported as an error Completable carrying both names, not thrown, so the
        // caller decides how to handle them.
        return when {
            sessionFlow.isEmpty() -> Completable.error(
                SessionException(
                    "SessionFlow is empty",
                    "Activity Name" to activityName
                )
            )
            sessionFlow.last().name == activityName -> Completable.fromCallable(
                SessionEndTask(
                    this
                )
            )
            else -> {
                val sessionException = SessionException(
                    "Wrong value as last seen activity in sessionFlow",
                    "Expected Last Seen Activity" to activityName,
                    "Last Activity In Session" to sessionFlow.last().name
                )
                Completable.error(sessionException)
            }
        }
    }

    class SessionEndTask(
        private val sessionManager: SessionManager,
    ) :
        Callable<Unit> {
        override fun call() {
            updateDuration()
        }

        private fun updateDuration() {
            // Example: resumed at 10000 ms and closed at 13500 ms, so 3500 ms is added. Durations
            // accumulate across repeated resumes of the same entry.
            val newDuration = now().minus(sessionManager.sessionFlow.last().resumeTime).toMillis()
            sessionManager.sessionFlow.last().duration += newDuration
            // The last entry was changed in place, so the list is saved explicitly afterwards.
            sessionManager.sessionFlow.save()
        }
    }
}
