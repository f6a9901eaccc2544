/*
 * Inspects the intent of a launched activity and looks for an ACTION_VIEW deep link. When that
 * link is a hierarchical URI with the metrix token query parameter, it asks the event courier for
 * re-attribution with that token and marks attribution as not yet retrieved. Any other launch
 * leaves the state unchanged.
 */
package ir.dorravo

import android.app.Activity
import android.content.Intent
import ir.dorravo.utils.log.Mlog

internal class DeeplinkLaunchHandler(private val owner: AttributionRetriever) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        val action = activity.intent.action
        val data = if (action != null && action == Intent.ACTION_VIEW) {
            Mlog.debug("Session", "activity launched by a deeplink", "action" to action, "data" to activity.intent.data.toString())
            activity.intent.data ?: run { Mlog.debug("Session", "deeplink intent data was null"); null }
        } else {
            Mlog.debug("Session", "activity launched normally")
            // this is not a deep link intent, and can be ignored
            null
        }
        data?.let {
            Mlog.trace("Attribution", "Triggering re-attribution due to deeplink launch.", "uri" to it.toString())
            Mlog.trace("Attribution", "Extracting metrix token and calling for re-attribution", "uri" to it.toString())
            // Opaque URIs such as mailto:x have no query part, and Android's getQueryParameter
            // throws UnsupportedOperationException on them, so they end the handler here.
            if (it.isOpaque) {
                return
            }
            val metrixToken = it.getQueryParameter(Constants.METRIX_TOKEN_KEY)
            // A deep link without the token does not trigger re-attribution.
            if (metrixToken == null) {
                return
            }
            // Re-attribution is asked for with the token before attributionRetrieved is cleared.
            owner.eventCourier.callForReAttribution(metrixToken)
            owner.attributionRetrieved = false
        }
    }

}
