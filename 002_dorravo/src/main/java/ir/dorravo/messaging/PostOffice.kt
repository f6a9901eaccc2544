/*
 * Keeps outgoing events in the event store and decides when a WorkManager job should run
 * collectAndSendParcel to post them. sendEvent stores an event and calls schedule, which enqueues
 * the single unique poster work either at once or after the throttle delay. When the job runs,
 * collectAndSendParcel posts every stored event not already in flight as one stamped parcel. On
 * the response it drops the sent events; on failure it enqueues a backoff retry.
 * pendingDelayMillis, eventsInFlight and failedAttempts are the state shared between these steps.
 */
package ir.dorravo.messaging

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ir.dorravo.Constants
import ir.dorravo.UserInfoHolder
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.internal.utils.common.secondsExponentialBackoff
import ir.dorravo.network.NetworkCourier
import java.util.concurrent.TimeUnit

/**
 * Stores outgoing events and posts them to the server in parcels, through [EventsPosterTask].
 * All members are used on the CPU executor only.
 */
internal class PostOffice(
    private val eventStore: EventStore,
    private val parcelStamper: ParcelStamper,
    private val networkCourier: NetworkCourier,
    private val userInfoHolder: UserInfoHolder,
    private val context: Context,
    private val serverConfig: ServerConfig
) {
    companion object {
        /**
         * Base of the retry delay, which grows with failedAttempts through
         * secondsExponentialBackoff.
         */
        private const val RETRY_BACKOFF_BASE_SECONDS = 10
    }

    /** Ids of the events in a parcel whose response has not arrived yet */
    private val eventsInFlight = mutableSetOf<String>()

    /** Delay of the poster task that waits to run, null when none waits */
    private var pendingDelayMillis: Long? = null

    /**
     * Count of consecutive failed posts. Any successful response resets it to zero.
     */
    private var failedAttempts = 0

    init {
        // Events left in the store from an earlier run are scheduled on construction, using the
        // priority restoreEvents returns; null means nothing needs scheduling.
        eventStore.restoreEvents()?.let { schedule(it) }
    }

    fun sendEvent(event: Event) {
        // When storeEvent returns false, the event was not stored and no poster is scheduled.
        if (eventStore.storeEvent(event, persist = true)) schedule(event.sendPriority)
    }

    /**
     * IMMEDIATE, or a store holding the trigger count, posts at once. Otherwise the post waits
     * until no event has come for the throttle time, unless a post at once is already waiting.
     */
    private fun schedule(priority: SendPriority) {
        val atOnce = priority == SendPriority.IMMEDIATE ||
            eventStore.size >= serverConfig.config.eventsPostTriggerCount
        // A waiting post at once (pending 0) is never replaced by a throttled one, which would
        // push it back. Otherwise each throttled enqueue replaces the waiting job and restarts the
        // window. For example, with a 10 s throttle, events at 0 s and 4 s leave one job due at 14
        // s.
        when {
            atOnce -> enqueuePoster(0L)
            pendingDelayMillis != 0L -> enqueuePoster(serverConfig.config.eventsPostThrottleTime.toMillis())
        }
    }

    private fun enqueuePoster(delayMillis: Long) {
        // Recorded so that schedule and the failure callback can tell whether a job is waiting,
        // and with what delay.
        pendingDelayMillis = delayMillis
        val request = OneTimeWorkRequest.Builder(EventsPosterTask::class.java)
            .addTag(Constants.DEFAULT_WORK_TAG)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
            .build()
        // REPLACE keeps only the newest request under TASK_ID, so its delay is the one that
        // counts.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(EventsPosterTask.TASK_ID, ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * Posts every stored event that is not already in flight. Sent events leave the store on
     * success; on failure they stay and a retry is scheduled.
     */
    fun collectAndSendParcel() {
        // Cleared because the waiting job is now running. This lets the next schedule call enqueue
        // afresh and lets the failure callback see whether anything was enqueued meanwhile.
        pendingDelayMillis = null
        // Events already sent in a parcel still awaiting its response are skipped, so overlapping
        // runs never post them twice.
        val events = eventStore.readEvents().filterNot { it.id in eventsInFlight }
        if (events.isEmpty()) return
        val parcel = parcelStamper.stampParcel(
            Parcel(Parcel.generateParcelId(), events.map { it.toParcelEvent() })
        )
        val call = networkCourier.postParcel(parcel)
        val ids = events.map { it.id }
        // Marked before the call is issued and unmarked in whichever callback arrives.
        eventsInFlight += ids
        call.callBy(
            onResponse = { response ->
                eventsInFlight -= ids
                failedAttempts = 0
                Mlog.debug("Event", "Parcel successfully sent", "Event Count" to events.size)
                eventStore.removeEvents(events.map { it.id to it.type })
                userInfoHolder.updateUserId(response.userId)
            },
            onFailure = { error ->
                eventsInFlight -= ids
                Mlog.warn(
                    "Event", "Parcel sending failed, scheduling a retry", error,
                    "Event Count" to events.size
                )
                if (pendingDelayMillis == null) {
                    // Retries only when no job was enqueued since this run began; if one was, it
                    // will post these events anyway. The pre-increment means the first failure
                    // passes 1.
                    enqueuePoster(RETRY_BACKOFF_BASE_SECONDS.secondsExponentialBackoff(++failedAttempts).toMillis())
                }
            }
        )
    }

    /**
     * Maps each stored event kind to its parcel form. An unknown kind throws
     * IllegalArgumentException before any event is marked in flight.
     */
    private fun Event.toParcelEvent(): ParcelEvent = when (this) {
        is SessionStartEvent -> SessionStartParcelEvent(
            id = id, sessionId = sessionId, sessionNum = sessionNum, time = time,
            connectionType = connectionType
        )
        is SessionStopEvent -> SessionStopParcelEvent(
            id = id, sessionId = sessionId, sessionNum = sessionNum, time = time,
            screenFlow = screenFlow, duration = duration, connectionType = connectionType
        )
        is CustomEvent -> CustomParcelEvent(
            id = id, sessionId = sessionId, sessionNum = sessionNum, time = time, name = name,
            attributes = attributes, metrics = metrics, connectionType = connectionType
        )
        is Revenue -> ParcelRevenue(
            id = id, sessionId = sessionId, sessionNum = sessionNum, time = time, name = name,
            revenue = revenue, orderId = orderId, currency = currency, connectionType = connectionType
        )
        is SystemEvent -> SystemParcelEvent(
            id = id, time = time, messageName = messageName, data = data,
            connectionType = connectionType
        )
        else -> throw IllegalArgumentException("No parcel event for event type $type")
    }
}
