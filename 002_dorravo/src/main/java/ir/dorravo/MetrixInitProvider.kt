/*
 * Bootstraps the library from a ContentProvider. onCreate registers three components with
 * MetrixInternals under the names Internal, Lifecycle and Referrer. It then hooks the lifecycle
 * notifier into the application's activity callbacks and starts referrer capture. Only after that
 * does it hand full initialization to a background task.
 */
package ir.dorravo

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.di.DIMetrixInternalComponent
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.lifecycle.di.DILifecycleComponent
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.DIReferrerComponent
import ir.dorravo.referrer.di.ReferrerComponent

/**
 * Starts the library in the host app. Android creates this provider at the app's launch, before
 * Application.onCreate. It answers no queries.
 */
class MetrixInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Android attaches the context before onCreate, so context is non-null here. Its
        // application context is cast to Application for the component constructors.
        val app = context!!.applicationContext as Application
        MetrixInternals.registerComponent("Internal", MetrixInternalComponent::class.java, DIMetrixInternalComponent(app))
        val lifecycleComponent = DILifecycleComponent()
        // Registered before any activity is created, so the notifier also sees the first activity.
        app.registerActivityLifecycleCallbacks(lifecycleComponent.appLifecycleNotifier())
        MetrixInternals.registerComponent("Lifecycle", LifecycleComponent::class.java, lifecycleComponent)
        val referrerComponent = DIReferrerComponent(app)
        MetrixInternals.registerComponent("Referrer", ReferrerComponent::class.java, referrerComponent)
        referrerComponent.referrer().startCapture()
        // A failure, such as a missing metrix_appId, is logged by the executor; the app runs on.
        cpuExecutor {
            // Both steps run in one task, preInitialize first, so postInitialize never starts
            // before preInitialize returns.
            MetrixInitializer().run {
                preInitialize(app)
                postInitialize(app)
            }
        }
        // Returning true reports a successful load even while initialization is still running.
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
