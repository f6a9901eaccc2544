/*
 * Tracks a user session as a stored list of resumed activities, driven by the resume and pause
 * streams that initializeSessionFlow subscribes to. A resume on an empty flow starts a new
 * session: it renews the id through SessionIdProvider and reports the session to EventCourier,
 * while pauses add time to the last activity's duration. Each pause or resume records the time and
 * pushes false or true into a relay, whose listeners schedule or cancel delayed session end
 * detection work. endSession reports the flow, clears it and marks session info dirty, so the next
 * resume begins a fresh session.
 */
package ir.dorravo.session

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ir.dorravo.Constants
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.now
import ir.dorravo.internal.utils.common.rx.BehaviorRelay
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.messaging.EventCourier
import java.util.concurrent.TimeUnit

/** Provides and stores session info */
internal class SessionProvider(
    private val eventCourier: EventCourier,
    private val serverConfig: ServerConfig,
    private val appLifecycleListener: MetrixAppLifecycleListener,
    private val sessionIdProvider: SessionIdProvider,
    private val context: Context,
    private val lastSessionHolder: LastSessionHolder,
    metrixStorage: MetrixStorage,
) {
    /**
     * After a field of an element is changed in place, save() is called; add and clear are used
     * without it.
     */
    private val sessionFlow = metrixStorage.createStoredList(
        "user_session_flow",
        SessionActivity::class.java
    )

    /**
     * Starts true and is cleared after the first new-session event, so only the first session ever
     * reported passes true.
     */
    private var firstSession by metrixStorage.storedBoolean("is_first_session", true)

    private val sessionStateRelay: BehaviorRelay<Boolean> = BehaviorRelay()

    /**
     * Pause and resume both overwrite this with now(), so at endSession it holds the time of the
     * last pause or resume, not only the last pause.
     */
    private var activityPauseTime by
        metrixStorage.storedObject("activity_pause_time", Time(0, TimeUnit.MILLISECONDS), Time::class.java)

    private fun activityPaused() {
        activityPauseTime = now()
        sessionStateRelay.accept(false)
    }

    private fun activityResumed() {
        activityPauseTime = now()
        sessionStateRelay.accept(true)
    }

    /**
     * Updates session flow with the resumed activity.
     * An empty flow starts a new session; a different activity is appended;
     * the same activity as the last one only gets its start time refreshed.
     */
    private fun updateSessionFlow(activityName: String) {
        if (sessionFlow.isEmpty()) {
            addNewSessionActivity(activityName)
            onNewSession()
        } else if (sessionFlow.last().name != activityName) {
            addNewSessionActivity(activityName)
        } else if (sessionFlow.last().name == activityName) {
            sessionFlow.last().startTime = now()
            sessionFlow.save()
        }
    }

    /**
     * this method is called when a new session is started
     */
    private fun onNewSession() {
        // Renewal runs before the event is sent, so the new id and number are already in place
        // when newSession is called.
        sessionIdProvider.renewSessionInfo()

        eventCourier.newSession(firstSession)
        // Cleared only after the event, so the first session is reported with true.
        firstSession = false
    }

    private fun addNewSessionActivity(activityName: String) {
        // Starts with zero duration; updateActivityDuration adds to it on each pause.
        val activity = SessionActivity(activityName, now(), now(), 0)
        sessionFlow.add(activity)
        Mlog.trace("Session", "Added a new activity to session", "Session" to sessionFlow)
    }

    private fun updateActivityDuration(activityName: String) {
        if (sessionFlow.isNotEmpty()) {
            if (sessionFlow.last().name == activityName) {
                // Example: startTime at 10,000 ms and a pause at 13,500 ms add 3,500 ms. Because a
                // resume of the same activity refreshes startTime, time spent paused is not
                // counted.
                sessionFlow.last().duration += now().minus(sessionFlow.last().startTime).toMillis()
                sessionFlow.save()
            } else {
                // A pause for an activity other than the last one resumed is treated as an
                // inconsistent flow.
                throw SessionException(
                    "Wrong value as last seen activity in sessionFlow",
                    "Expected Last Seen Activity" to activityName,
                    "Last Activity In Session" to sessionFlow.last().name
                )
            }
        } else {
            throw SessionException(
                "SessionFlow is empty",
                "Activity Name" to activityName)
        }
    }

    private fun sendSessionStopEvent() {
        eventCourier.sessionStopped(sessionFlow, activityPauseTime)
    }

    /**
     * Listens to the app's session state: a pause schedules the
     * session end detection task and a resume cancels it.
     */
    private fun registerEndSessionListener() {
        // A pause (false) schedules detection, and a resume (true) cancels it by the same unique
        // work id.
        sessionStateRelay
            .filter { !it }
            .justDo {
                scheduleSessionEndDetectionTask()
            }
        sessionStateRelay
            .filter { it }
            .justDo {
                WorkManager.getInstance(context).cancelUniqueWork(SessionEndDetectorTask.TASK_ID)
            }
    }

    /**
     * Schedules the session end detection task after the session end threshold,
     * replacing any pending one.
     * */
    private fun scheduleSessionEndDetectionTask() {
        // The tag carries the session number current at scheduling time, and the delay is the
        // server-configured sessionEndThreshold.
        val workRequest = OneTimeWorkRequest.Builder(SessionEndDetectorTask::class.java)
            .addTag(SessionEndDetectorTask.TASK_ID)
            .addTag(Constants.DEFAULT_WORK_TAG)
            .addTag("SessionNumber: ${sessionIdProvider.sessionNumber}")
            .setInitialDelay(serverConfig.config.sessionEndThreshold.toMillis(), TimeUnit.MILLISECONDS)
            .build()
        // REPLACE means a repeated pause restarts the delay instead of queuing a second task.
        WorkManager
            .getInstance(context)
            .beginUniqueWork(SessionEndDetectorTask.TASK_ID, ExistingWorkPolicy.REPLACE, workRequest)
            .enqueue()
    }

    fun initializeSessionFlow() {
        // The relay listeners are registered before the lifecycle subscriptions, so every pause or
        // resume pushed afterwards reaches them.
        registerEndSessionListener()
        // On error the resume is still recorded through activityResumed, so pending end detection
        // is cancelled even when the flow update fails.
        appLifecycleListener.onActivityResumed().subscribe(
            onError = {
                Mlog.error("Session", "Error trying to update session flow on activity resume", it,
                    "Session Id" to sessionIdProvider.sessionId,
                    "Session Number" to sessionIdProvider.sessionNumber
                )

                activityResumed()
            },
            onNext = {
                updateSessionFlow(it)
                Mlog.info("Session", "SessionFlow was updated due to activity resume",
                    "Session Id" to sessionIdProvider.sessionId,
                    "Session Number" to sessionIdProvider.sessionNumber,
                    "Last Activity" to sessionFlow.last())
                activityResumed()
            }
        )

        // On error the pause is still recorded, so end detection is scheduled, and a
        // SessionException's data pairs are spread into the log.
        appLifecycleListener.onActivityPaused().subscribe(
            onError = {
                Mlog.error("Session", "Error trying to update activity duration in sessionFlow", it,
                    "Session Id" to sessionIdProvider.sessionId,
                    "Session Number" to sessionIdProvider.sessionNumber,
                    *(if (it is SessionException) it.data else emptyArray())
                )

                activityPaused()
            },
            onNext = {
                updateActivityDuration(it)
                Mlog.trace("Session", "Activity duration was updated in the sessionFlow",
                    "Session Id" to sessionIdProvider.sessionId,
                    "Session Number" to sessionIdProvider.sessionNumber,
                    "Activity" to sessionFlow.last().name,
                    "Duration" to sessionFlow.last().duration
                )
                activityPaused()
            }
        )
    }

    fun endSession() {
        Mlog.info("Session", "User session ended",
            "Id" to sessionIdProvider.sessionId,
            "Session Number" to sessionIdProvider.sessionNumber,
            "Flow" to sessionFlow
        )

        // The stop event is sent with the flow before the flow and the activity funnel are
        // cleared.
        sendSessionStopEvent()
        sessionFlow.clear()
        appLifecycleListener.activityFunnel.clear()

        // Setting the flag lets the next new session renew the id and number.
        sessionIdProvider.dirtySessionInfo = true
        // Passes the last recorded pause or resume time to lastSessionHolder as the session's end.
        lastSessionHolder.setLastSession(activityPauseTime)
    }
}
