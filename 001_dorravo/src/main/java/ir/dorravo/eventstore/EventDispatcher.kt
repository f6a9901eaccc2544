/*
 * Accepts analytics events into the shared EventStore, rejects duplicate ids and types over their
 * pending limit, and turns each accepted event into a send signal on a relay. Three subscriptions
 * on that relay decide when a send starts: at once for IMMEDIATE priority, and for WHENEVER
 * priority either after a quiet period or after enough signals. Each send first waits for referrer
 * data and a config update, then runs SendWhenReadyAction with this dispatcher. Stored events are
 * mapped to parcel event classes for upload, and onParcelsSent updates the store's id sets, change
 * stream and pending counts afterwards.
 */
package ir.dorravo.eventstore

import android.content.Context
import com.jakewharton.rxrelay3.PublishRelay
import com.jakewharton.rxrelay3.Relay
import io.reactivex.rxjava3.core.Maybe
import ir.dorravo.UserInfoHolder
import ir.dorravo.api.ApiProvider
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.cpuThread
import ir.dorravo.internal.ioThread
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.EventRestoreException
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import ir.dorravo.network.ResponseModel
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.millis
import ir.dorravo.utils.rx.justDo
import ir.dorravo.utils.rx.keepDoing
import ir.dorravo.utils.rx.subscribeBy
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Built through injection, and the constructor itself wires the send triggers and schedules event
 * restore, so signals can flow as soon as the instance exists.
 */
internal class EventDispatcher @Inject constructor(
    val eventStore: EventStore,
    val stampFactory: ParcelStampFactory,
    val serverConfig: ServerConfig,
    val apiProvider: ApiProvider,
    val userInfoHolder: UserInfoHolder,
    val context: Context,
    val globalLifecycle: MetrixGlobalLifecycle,
    val referrerLifecycle: ReferrerLifecycle,
    metrixGlobalLifecycle: MetrixGlobalLifecycle,
    moshi: MetrixMoshi,
) {

    /**
     * Carries only a priority, which the trigger subscriptions filter on to choose a sending path.
     */
    class SendSignal(val priority: SendPriority)

    /**
     * Lazy, so the adapters are built from moshi only on first use. storeEvent logs through the
     * store's own adapter instead.
     */
    val parcelAdapter = lazy { moshi.adapter(Parcel::class.java) }
    val eventAdapter = lazy { moshi.adapter(Event::class.java) }

    /**
     * A PublishRelay keeps no past values, so a signal accepted before the triggers subscribe
     * would be lost.
     */
    val sendSignals: Relay<SendSignal> = PublishRelay.create()

    init {
        // Runs before restore is scheduled, so the signal sent after restoring reaches the
        // triggers.
        subscribeSendTriggers()

        // Restore waits for pre-init and runs on the cpu scheduler. A failure is only logged, and
        // an empty result sends no signal.
        metrixGlobalLifecycle.waitForPreInit().justDo {
            Maybe.fromCallable(RestoreEventsCallable(eventStore))
                .subscribeOn(cpuThread())
                .subscribeBy(
                    onError = {
                        Mlog.error(
                            "Event",
                            EventRestoreException("Restoring events failed", it)
                        )
                    },
                    onSuccess = { sendSignals.accept(SendSignal(it)) }
                )
        }
    }

    /**
     * Rejection is only logged. With persist set to false the event is kept in memory and counted
     * but not written through persistEvent.
     */
    fun storeEvent(event: Event, persist: Boolean = true) {
        val isEventStored: Boolean
        // Duplicates are checked against eventIds. Ids removed by onParcelsSent are no longer in
        // that set.
        if (event.id in eventStore.eventIds) {
            Mlog.error(
                "EventStore",
                "Attempted to store event with duplicate id",
                "Event" to eventStore.eventAdapter.toJson(event)
            )
            isEventStored = false
        } else {
            // A type with no entry counts as zero pending.
            val pendingCount = eventStore.pendingCounts[event.type] ?: 0
            val pendingLimits = eventStore.pendingLimits
            // Each type takes its limit from the server config. REVENUE reads the same limit as
            // CUSTOM.
            val maxPending = when (event.type) {
                EventType.SESSION_START -> pendingLimits.serverConfig.config.maxPendingSessionStart
                EventType.SESSION_STOP -> pendingLimits.serverConfig.config.maxPendingSessionStop
                EventType.CUSTOM -> pendingLimits.serverConfig.config.maxPendingCustom
                EventType.REVENUE -> pendingLimits.serverConfig.config.maxPendingCustom
                EventType.METRIX_MESSAGE -> pendingLimits.serverConfig.config.maxPendingMetrixMessage
            }
            // Example: with a limit of 100 and 100 pending events of that type, the next one is
            // dropped and no signal is sent.
            if (pendingCount >= maxPending) {
                Mlog.warn
                    .message("Ignoring event with type ${event.type}, too many events of this type are already pending")
                    .withTag("EventStore")
                    .withData("Pending Count", eventStore.pendingCounts[event.type])
                    .aggregate("event_type_limit", millis(500)) {
                        message(
                            "Ignoring ${logs.size} events with type ${event.type}, " +
                                "too many events of this type are already pending"
                        )
                        withData("Pending Count", eventStore.pendingCounts[event.type])
                    }
                    .log()
                isEventStored = false
            } else {
                // The event goes into the memory list and the id set, is optionally persisted, and
                // then its pending count is updated. Only after these steps is a signal sent.
                eventStore.storedEvents.add(event)
                eventStore.eventIds.add(event.id)
                if (persist) {
                    eventStore.persistEvent(event)
                }
                eventStore.updatePendingCount(event.type)
                isEventStored = true
            }
        }
        // The event's own priority decides which trigger paths react to it.
        if (isEventStored) {
            sendSignals.accept(SendSignal(event.sendPriority))
        }
    }

    /**
     * Converts stored events to their matching parcel event classes based on event type.
     */
    fun toParcelEvents(events: List<Event>): List<ParcelEvent> {
        // Produces one parcel event per input, in the same order. Each cast assumes the runtime
        // class matches the type field and throws ClassCastException otherwise.
        return events.map { event ->
            when (event.type) {
                EventType.SESSION_START -> SessionStartParcelEvent(
                    type = event.type,
                    id = event.id,
                    sessionId = (event as SessionStartEvent).sessionId,
                    sessionNum = event.sessionNum,
                    time = event.time,
                )
                EventType.SESSION_STOP -> SessionStopParcelEvent(
                    type = event.type,
                    id = event.id,
                    sessionId = (event as SessionStopEvent).sessionId,
                    sessionNum = event.sessionNum,
                    time = event.time,
                    screenFlow = event.screenFlow,
                    duration = event.duration
                )
                // with() lets the fields be read off the cast event without repeating the
                // receiver.
                EventType.CUSTOM -> with(event as CustomEvent) {
                    CustomParcelEvent(
                        type = type,
                        id = id,
                        time = time,
                        sessionId = sessionId,
                        sessionNum = sessionNum,
                        name = name,
                        attributes = attributes,
                        metrics = metrics,
                    )
                }
                EventType.REVENUE -> with(event as Revenue) {
                    ParcelRevenue(
                        type = type,
                        id = id,
                        sessionId = sessionId,
                        sessionNum = sessionNum,
                        time = time,
                        name = name,
                        amount = amount,
                        orderId = orderId,
                        currency = currency
                    )
                }
                // The system parcel carries no session id or session number.
                EventType.METRIX_MESSAGE -> SystemParcelEvent(
                    type = event.type,
                    id = event.id,
                    time = event.time,
                    messageName = (event as SystemEvent).messageName,
                    data = event.data
                )
            }
        }
    }

    /**
     * Part of deleting sent parcels is already done here
     */
    fun onParcelsSent(events: List<ParcelEvent>, responseModel: ResponseModel) {
        Mlog.debug("Event", "Parcel successfully sent", "Event Count" to events.size)
        // The user id from the response is stored before the per-event bookkeeping.
        userInfoHolder.setUserId(responseModel.userId)

        events
            .map { it.id to it.type }
            .forEach { (eventId, eventType) ->
                eventStore.sentEventIds.add(eventId)
                // Removing the id frees it from the duplicate check in storeEvent, while
                // sentEventIds keeps a record of what was sent.
                eventStore.eventIds.remove(eventId)
                // Listeners on storeChanges get one EventRemoved for each sent event.
                eventStore.storeChanges.accept(StoreChange.EventRemoved(eventId))
                // A type with no count starts from 1 here, so it ends at 0 rather than -1.
                val pendingCount = eventStore.pendingCounts[eventType] ?: 1
                eventStore.pendingCounts[eventType] = pendingCount - 1
            }
    }

    private fun sendWhenReady() {
        // A config status check is started on every send request, before the waits.
        serverConfig.checkConfigStatus()
        // The action runs only after referrer data is ready and then a config update completes, in
        // that order.
        referrerLifecycle.waitForReferrerData().andThen(globalLifecycle.waitForConfigUpdate())
            .justDo { SendWhenReadyAction(this).invoke() }
    }

    /**
     * WHENEVER signals take two paths. Debounce sends once no new signal arrives for
     * eventsPostThrottleTime. Buffer sends after every eventsPostTriggerCount signals: with a
     * count of 10, the tenth signal starts a send even while signals keep coming. Both settings
     * are read once, when the subscriptions are built.
     */
    private fun subscribeSendTriggers() {
        // Each IMMEDIATE signal starts a send with no delay or batching.
        sendSignals
            .filter { it.priority == SendPriority.IMMEDIATE }
            .observeOn(cpuThread())
            .keepDoing { sendWhenReady() }

        // Send on time
        sendSignals
            .filter { it.priority == SendPriority.WHENEVER }
            .debounce(serverConfig.config.eventsPostThrottleTime.toMillis(), TimeUnit.MILLISECONDS, ioThread())
            .observeOn(cpuThread())
            .keepDoing { sendWhenReady() }

        // Send on bulk
        sendSignals
            .filter { it.priority == SendPriority.WHENEVER }
            .buffer(serverConfig.config.eventsPostTriggerCount)
            .observeOn(cpuThread())
            .keepDoing { sendWhenReady() }
    }
}
