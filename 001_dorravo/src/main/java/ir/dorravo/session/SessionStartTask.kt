package ir.dorravo.session

import io.reactivex.rxjava3.core.Completable
import ir.dorravo.eventstore.EventType
import ir.dorravo.eventstore.SendPriority
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.utils.now
import java.util.concurrent.Callable

/**
 * Check for session activity in session storage
 * - If a there is no record of any activity in the session storage, then we have to create the first record
 * and put it in the activity sequence
 * - Else, if the last activity record in the sessionData is not same as the current activity, then we have to
 * append the current activity at the end of the activity sequence
 * - At the last else section, if the last record in the activity sequence is the same as current activity,
 * we have to update the last resume time for the current activity and update the activity sequence
 **/
internal class SessionStartTask(
    private val sessionManager: SessionManager,
    private val activityName: String
) :
    Callable<Any> {
    /**
     * An empty list starts a new session. Otherwise the activity is appended, or the existing last
     * entry is refreshed.
     */
    override fun call(): Any {
        return when {
            sessionManager.sessionFlow.isEmpty() -> {
                sessionManager.addActivity(activityName)
                sessionManager.sessionIdProvider.startSession()
                sessionManager.eventCourier.apply {
                    // The first-session flag is stored and cleared below, so SESSION_START is
                    // stored once for as long as that stored value persists.
                    if (sessionManager.firstSession) {
                        // Event id is 12 random lowercase letters and digits.
                        val eventId = IdGenerator.generateId(12)
                        sessionIdProvider.startSession()
                        val sessionId = sessionIdProvider.sessionId
                        sessionIdProvider.startSession()
                        val sessionNumber = sessionIdProvider.sessionNumber()
                        eventStore.storeEvent(
                            SessionStartEvent(
                                EventType.SESSION_START,
                                eventId,
                                sessionId,
                                sessionNumber,
                                now(),
                                SendPriority.IMMEDIATE
                            )
                        )
                    }
                }
                // Cleared after every session start, so later starts from an empty list skip the
                // event.
                sessionManager.firstSession = false
                Unit
            }
            sessionManager.sessionFlow.last().name != activityName -> {
                sessionManager.addActivity(activityName)
                Unit
            }
            // The same activity is resuming. Resetting resumeTime makes the next close add only
            // the time since this resume, so duration builds up across pauses.
            sessionManager.sessionFlow.last().name == activityName -> {
                sessionManager.sessionFlow.last().apply {
                    resumeTime = now()
                }
                sessionManager.sessionFlow.save()
                Unit
            }
            else -> Completable.complete()
        }
    }
}
