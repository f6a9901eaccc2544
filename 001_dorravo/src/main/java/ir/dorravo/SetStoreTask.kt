/*
 * Looks up the MetrixComponent when run and writes the given store into its user configuration. A
 * missing component is logged, and the store is dropped.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

class SetStoreTask(private val store: String) : () -> Unit {

    override fun invoke() {
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        if (component == null) {
            Log.e(
                "Metrix", "Unable to set store",
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        component?.userConfiguration()?.let {
            it.store = store
        }
    }
}
