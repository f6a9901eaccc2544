/*
 * Declares accessors for the context, the referrer and the lifecycle that signals the end of its
 * capture.
 */
package ir.dorravo.referrer.di

import android.content.Context
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle

interface ReferrerComponent {
    fun context(): Context
    fun referrer(): Referrer
    fun referrerLifecycle(): ReferrerLifecycle
}
