/*
 * Turns each stamped parcel batch into a Completable that sends it through the dispatcher's API.
 * The device info stamp's cached attributes, with nulls removed, and the first event's time feed
 * an optional signature header. The server response then goes to ResponseHandler, and any failure
 * goes to SendFailureHandler.
 */
package ir.dorravo.eventstore

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function
import ir.dorravo.config.AppConfig
import ir.dorravo.sending.stamp.LazyMapStamp
import ir.dorravo.sending.stamp.StampType
import ir.dorravo.internal.cpuThread
import ir.dorravo.internal.ioThread
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.removeNullValues

internal class ParcelSender(private val dispatcher: EventDispatcher) : Function<ParcelBatch, CompletableSource> {

    override fun apply(batch: ParcelBatch): CompletableSource {
        if (batch.events.isEmpty()) {
            Mlog.warn("Event", "Attempting to send empty parcel, ignoring parcel")
            Completable.complete()
        }
        // An empty batch yields an already completed Completable, so nothing is sent.
        return if (batch.events.isNotEmpty()) {
            val api = dispatcher.apiProvider.api
            val appId = AppConfig.appId
            val authentication = dispatcher.apiProvider.authentication

            // Requires a DEVICE_INFO_STAMP among the stamps, and that stamp must be a
            // LazyMapStamp; otherwise this line throws.
            val deviceSignature = (batch.stamps.firstOrNull { it.getStampData() == StampType.DEVICE_INFO_STAMP }!! as LazyMapStamp).cachedAttributes

            val cleanDeviceSignature = removeNullValues(deviceSignature)

            val parcelTime = batch.events[0].time
            val signature = authentication.getSignature()
            var authHeader: String? = null

            // Without a signature the header stays null and the request goes out unsigned.
            if (signature != null) {
                Mlog.debug("Authentication", "SDK is signed. generating the key...")
                val hash: String =
                        authentication.computeHash(signature, cleanDeviceSignature, parcelTime.toMillis())
                authHeader = "Signature secret_id=\"" +
                        signature.getSignatureSecret() + "\", signature=\"" + hash +
                        "\", algorithm=\"SHA-256\", headers=\"timestamp app_secret metaData." +
                        StampType.DEVICE_INFO_STAMP.stampName + "\""
            }

            // The network call runs on the io thread and the handlers on the cpu thread;
            // ignoreElement drops the response but still passes errors on.
            api.sendEvent(
                    appId,
                    authHeader,
                    "Android-webview",
                    "1.2.0-beta4",
                    batch
            )
                    .subscribeOn(ioThread())
                    .observeOn(cpuThread())
                    .doAfterSuccess(ResponseHandler(dispatcher, batch))
                    .doOnError(SendFailureHandler(dispatcher, batch))
                    .ignoreElement()
        } else {
            Completable.complete()
        }
    }

}
