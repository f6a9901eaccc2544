/*
 * Creates the referrer lifecycle and the Referrer that completes it, taking storage from the
 * internal component registered with MetrixInternals. If that component is absent, construction
 * throws ComponentNotAvailableException.
 */
package ir.dorravo.referrer.di

import android.content.Context
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle

/**
 * Holds one instance of each part. The internal component must be registered first, for storage.
 */
class DIReferrerComponent(private val context: Context) : ReferrerComponent {
    /**
     * Shared by the Referrer and by the accessor, so waiters obtained here are released when this
     * Referrer's capture ends.
     */
    private val referrerLifecycle = ReferrerLifecycle()
    private val referrer = Referrer(
        context,
        MetrixInternals.getComponent<MetrixInternalComponent>()?.metrixStorage()
            ?: throw ComponentNotAvailableException("Internal"),
        referrerLifecycle
    )

    override fun context() = context
    override fun referrer() = referrer
    override fun referrerLifecycle() = referrerLifecycle
}
