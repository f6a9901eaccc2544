/*
 * Passes the retriever's attribution data, read at run time, to the listener.
 */
package ir.dorravo

internal class AttributionListenerTask(
    private val listener: OnAttributionChangeListener,
    private val owner: AttributionRetriever
) : () -> Unit {

    override fun invoke() {
        listener.onAttributionChanged(owner.attributionData)
    }

}
