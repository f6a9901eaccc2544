/*
 * Turns app calls into Event objects and hands each to PostOffice.sendEvent: custom events,
 * revenues, session start and stop, push tokens and re-attribution requests. Each event gets a
 * fresh generated id and the current network type name. All but system messages also get the
 * session id and number, read from SessionIdProvider at call time. Custom-event and global user
 * attributes must pass server-configured count and byte limits, and on failure they are logged and
 * dropped.
 */
package ir.dorravo.messaging

import android.util.Log
import ir.dorravo.UserConfiguration
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.now
import ir.dorravo.session.LastSessionHolder
import ir.dorravo.session.SessionActivity
import ir.dorravo.session.SessionIdProvider
import ir.dorravo.utils.NetworkInfoHelper

internal class EventCourier(
    private val postOffice: PostOffice,
    private val sessionIdProvider: SessionIdProvider,
    private val serverConfig: ServerConfig,
    private val userConfiguration: UserConfiguration,
    private val lastSessionHolder: LastSessionHolder,
    private val networkInfoHelper: NetworkInfoHelper
) {
    /**
     * Keys used inside SystemEvent data maps.
     */
    companion object {
        private const val FCM_TOKEN_KEY = "token"
        private const val LAST_SESSION_KEY = "last_session"
    }

    /**
     * True when the map has at most maxEventAttributesCount entries and every key and value is at
     * most maxEventAttributesLength bytes in UTF-8. With a limit of 4, key "abcd" passes, "abcde"
     * fails, and "éé" counts as 4 bytes. An empty map always passes.
     */
    private fun checkAttributesLimits(attributes: Map<String, String>): Boolean {
        if (attributes.size > serverConfig.config.maxEventAttributesCount) return false
        return attributes.map {
            it.key.toByteArray().size <= serverConfig.config.maxEventAttributesLength &&
                (it.value?.toByteArray()?.size ?: 0) <= serverConfig.config.maxEventAttributesLength
        }.all { it }
    }

    /**
     * A null attribute map is checked and sent as empty, and metrics are always empty here. The
     * event is queued only when the limits pass.
     */
    fun newCustomEvent(name: String, attributes: Map<String, String>?) {
        if (checkAttributesLimits(attributes ?: emptyMap())) {
            Mlog.info("Event", "New custom event received", "Slug" to name, "Attributes" to attributes)
            postOffice.sendEvent(
                CustomEvent(
                    id = IdGenerator.generateId(),
                    sessionId = sessionIdProvider.sessionId,
                    sessionNum = sessionIdProvider.sessionNumber,
                    time = now(),
                    sendPriority = SendPriority.WHENEVER,
                    name = name,
                    attributes = attributes ?: emptyMap(),
                    metrics = emptyMap(),
                    connectionType = networkInfoHelper.getNetworkType().name
                )
            )
        } else {
            // The drop is reported both to the internal log and to Logcat under the "Metrix" tag.
            Mlog.warn("Event", "Event attributes exceed the limits. The event will be ignored", "EventName" to name)
            Log.w("Metrix", "Event attributes exceed the Metrix limits. The event will be ignored. Event slug: $name")
        }
    }

    /**
     * Unlike custom events, revenue skips the attribute limits and is always queued. Currency
     * defaults to IRR, and a null orderId is passed through as is.
     */
    fun newRevenue(slug: String, revenue: Double, currency: RevenueCurrency = RevenueCurrency.IRR, orderId: String?) {
        Mlog.info("Event", "New revenue received", "Slug" to slug, "Revenue" to revenue, "Currency" to currency, "OrderId" to orderId)

        postOffice.sendEvent(
            Revenue(
                id = IdGenerator.generateId(),
                sessionId = sessionIdProvider.sessionId,
                sessionNum = sessionIdProvider.sessionNumber,
                time = now(),
                sendPriority = SendPriority.WHENEVER,
                name = slug,
                revenue = revenue,
                orderId = orderId,
                currency = currency,
                connectionType = networkInfoHelper.getNetworkType().name
            )
        )
    }

    /**
     * Only a first session produces a SessionStartEvent; with false nothing is sent. Start and
     * stop events use IMMEDIATE priority, while the others use WHENEVER.
     */
    fun newSession(firstSession: Boolean) {
        if (firstSession) {
            postOffice.sendEvent(
                SessionStartEvent(
                    id = IdGenerator.generateId(),
                    sessionId = sessionIdProvider.sessionId,
                    sessionNum = sessionIdProvider.sessionNumber,
                    time = now(),
                    sendPriority = SendPriority.IMMEDIATE,
                    connectionType = networkInfoHelper.getNetworkType().name
                )
            )
        }
    }

    /**
     * The event is stamped with the given stopTime rather than now(). duration is the sum of the
     * activity durations: durations 3 and 5 give 8, and an empty flow gives 0.
     */
    fun sessionStopped(sessionFlow: List<SessionActivity>, stopTime: Time) {
        // screenFlow keeps the activities' names in list order, repeats included.
        postOffice.sendEvent(
            SessionStopEvent(
                id = IdGenerator.generateId(),
                sessionId = sessionIdProvider.sessionId,
                sessionNum = sessionIdProvider.sessionNumber,
                time = stopTime,
                sendPriority = SendPriority.IMMEDIATE,
                screenFlow = sessionFlow.map { it.name },
                duration = sessionFlow.map { it.duration }.sum(),
                connectionType = networkInfoHelper.getNetworkType().name
            )
        )
    }

    /**
     * Applies the same limits as custom events. On success, the attributes go to UserConfiguration
     * instead of becoming an event, and a null map is passed as empty.
     */
    fun setGlobalUserAttributes(attributes: Map<String, String>?) {
        if (checkAttributesLimits(attributes ?: emptyMap())) {
            userConfiguration.addUserGlobalAttributes(attributes ?: emptyMap())
        } else {
            Mlog.warn("Event", "User attributes exceed the limits. They will be ignored.")
            Log.w("Metrix", "User attributes exceed the Metrix limits. They will be ignored.")
        }
    }

    /**
     * A null or empty token is ignored. This SystemEvent carries no session id or number, and the
     * token sits under the "token" key.
     */
    fun pushTokenReceived(token: String?) {
        if (token.isNullOrEmpty()) return
        postOffice.sendEvent(
            SystemEvent(
                id = IdGenerator.generateId(),
                time = now(),
                sendPriority = SendPriority.WHENEVER,
                messageName = MetrixMessage.FCM_TOKEN,
                data = mapOf(FCM_TOKEN_KEY to token),
                connectionType = networkInfoHelper.getNetworkType().name
            )
        )
    }

    /**
     * Besides the token, the data carries the last session's end time as a decimal millisecond
     * string, so 1700 ms becomes "1700".
     */
    fun callForReAttribution(token: String?) {
        if (token.isNullOrEmpty()) return
        Mlog.info("Attribution", "Deeplink received. Calling for reAttribution")
        postOffice.sendEvent(
            SystemEvent(
                id = IdGenerator.generateId(),
                time = now(),
                sendPriority = SendPriority.WHENEVER,
                messageName = MetrixMessage.DEEPLINK_RE_ATTRIBUTION,
                data = mapOf(
                    "metrix_token" to token,
                    LAST_SESSION_KEY to lastSessionHolder.lastSessionEndTime.toMillis().toString()
                ),
                connectionType = networkInfoHelper.getNetworkType().name
            )
        )
    }
}
