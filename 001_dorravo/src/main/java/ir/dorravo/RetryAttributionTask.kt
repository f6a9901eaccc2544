/*
 * Scheduled by the error and info handlers to request attribution again.
 */
package ir.dorravo

internal class RetryAttributionTask(private val owner: AttributionRetriever) : () -> Unit {

    override fun invoke() {
        owner.requestAttribution()
    }

}
