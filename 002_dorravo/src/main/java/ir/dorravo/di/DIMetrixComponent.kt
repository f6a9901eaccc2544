/*
 * Implements MetrixComponent by forwarding every accessor to the get() of a matching provider
 * object, so the component itself keeps no state. Its Builder does not fill fields on a builder
 * instance. Each setter writes an upstream component into the shared MetrixComponentDependencies
 * object, and build() only constructs a new DIMetrixComponent. The setters therefore have to run
 * before any accessor whose provider reads those dependencies, as Context_Provider does with
 * referrerComponent. The two inject overloads hand the given task to its FieldsInjector object.
 */
package ir.dorravo.di

import ir.dorravo.ActivityLifecycle_Provider
import ir.dorravo.AppManifest_Provider
import ir.dorravo.AttributionManager_Provider
import ir.dorravo.Authentication_Provider
import ir.dorravo.DeeplinkLauncher_Provider
import ir.dorravo.UserConfiguration_Provider
import ir.dorravo.UserInfoHolder_Provider
import ir.dorravo.internal.LegacySupportPatch_Provider
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.messaging.EventCourier_Provider
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.messaging.EventsPosterTask_FieldsInjector
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.session.SessionEndDetectorTask
import ir.dorravo.session.SessionEndDetectorTask_FieldsInjector
import ir.dorravo.session.SessionIdProvider_Provider
import ir.dorravo.session.SessionProvider_Provider
import ir.dorravo.utils.DeviceIdHelper_Provider
import ir.dorravo.utils.DeviceInfoProvider_Provider
import ir.dorravo.utils.GeoUtils_Provider
import ir.dorravo.utils.NetworkInfoHelper_Provider
import ir.dorravo.utils.SimInfoHelper_Provider

/**
 * With the constructor private, new instances come only from Builder.build(). Every build() call
 * returns a fresh object, yet all of them share the same global dependencies.
 */
internal class DIMetrixComponent private constructor() : MetrixComponent {
    /**
     * Resolves through Context_Provider to referrerComponent.context(), so calling this before
     * Builder.referrerComponent(...) has run throws UninitializedPropertyAccessException.
     */
    override fun context() = Context_Provider.get()

    override fun appManifest() = AppManifest_Provider.get()

    override fun metrixMoshi() = MetrixMoshi_Provider.get()

    override fun userIdHolder() = UserInfoHolder_Provider.get()

    override fun attributionManager() = AttributionManager_Provider.get()

    override fun applicationInfoHelper() = ApplicationInfoHelper_Provider.get()

    override fun networkInfoHelper() = NetworkInfoHelper_Provider.get()

    override fun deviceInfoProvider() = DeviceInfoProvider_Provider.get()

    override fun deviceInfoHelper() = DeviceInfoHelper_Provider.get()

    override fun deviceIdHelper() = DeviceIdHelper_Provider.get()

    override fun advertisingInfoProvider() = AdvertisingInfoProvider_Provider.get()

    override fun geoUtils() = GeoUtils_Provider.get()

    override fun simInfoHelper() = SimInfoHelper_Provider.get()

    override fun authenticationHelper() = Authentication_Provider.get()

    override fun eventCourier() = EventCourier_Provider.get()

    override fun sessionProvider() = SessionProvider_Provider.get()

    override fun sessionIdProvider() = SessionIdProvider_Provider.get()

    override fun userConfiguration() = UserConfiguration_Provider.get()

    override fun deeplinkLauncher() = DeeplinkLauncher_Provider.get()

    override fun legacySupport() = LegacySupportPatch_Provider.get()

    override fun manifestReader() = ManifestReader_Provider.get()

    override fun referrer() = Referrer_Provider.get()

    override fun metrixStorage() = MetrixStorage_Provider.get()

    override fun serverConfig() = ServerConfig_Provider.get()

    override fun appState() = AppState_Provider.get()

    override fun globalLifecycle() = MetrixGlobalLifecycle_Provider.get()

    override fun referrerLifecycle() = ReferrerLifecycle_Provider.get()

    override fun lifecycle() = Lifecycle_Provider.get()

    override fun lifecycleNotifier() = AppLifecycleNotifier_Provider.get()

    override fun activityLifecycle() = ActivityLifecycle_Provider.get()

    /**
     * The compiler picks between the two inject overloads by the static type of the argument. This
     * one passes a SessionEndDetectorTask to SessionEndDetectorTask_FieldsInjector.injectFields.
     */
    override fun inject(sessionEndDetectorTask: SessionEndDetectorTask) {
        SessionEndDetectorTask_FieldsInjector.injectFields(sessionEndDetectorTask)
    }

    override fun inject(eventsPosterTask: EventsPosterTask) {
        EventsPosterTask_FieldsInjector.injectFields(eventsPosterTask)
    }

    /**
     * Fluent builder whose setters return this so calls can be chained. The values land in
     * MetrixComponentDependencies rather than in the Builder. A second Builder or a repeated
     * setter call therefore overwrites what an earlier one set, for every component built before
     * or after.
     */
    class Builder {

        fun metrixInternalComponent(metrixInternalComponent: MetrixInternalComponent): Builder {
            MetrixComponentDependencies.metrixInternalComponent = metrixInternalComponent
            return this
        }

        fun referrerComponent(referrerComponent: ReferrerComponent): Builder {
            MetrixComponentDependencies.referrerComponent = referrerComponent
            return this
        }

        fun lifecycleComponent(lifecycleComponent: LifecycleComponent): Builder {
            MetrixComponentDependencies.lifecycleComponent = lifecycleComponent
            return this
        }

        /**
         * Reads and checks none of the dependencies. A missing setter call surfaces only later,
         * when an accessor that needs that dependency runs and hits an unset lateinit property.
         */
        fun build(): MetrixComponent {
            return DIMetrixComponent()
        }
    }

    companion object {

        /**
         * Typical use is
         * builder().metrixInternalComponent(a).referrerComponent(b).lifecycleComponent(c).build(),
         * with all three setters called before any accessor is used.
         */
        fun builder(): Builder {
            return Builder()
        }
    }
}
