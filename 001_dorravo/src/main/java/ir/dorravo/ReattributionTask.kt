/*
 * Task that only calls requestAttribution on the retriever when it runs.
 */
package ir.dorravo

internal class ReattributionTask(private val owner: AttributionRetriever) : () -> Unit {

    override fun invoke() {
        owner.requestAttribution()
    }

}
