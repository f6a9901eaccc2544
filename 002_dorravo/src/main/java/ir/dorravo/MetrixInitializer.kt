package ir.dorravo

import android.content.Context
import ir.dorravo.di.DIMetrixComponent
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.internal.log.Mlog
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent

/**
 * Main class for initializing Metrix.
 */
class MetrixInitializer : MetrixComponentInitializer() {

    /**
     * The main Metrix DI component instance.
     * This is a lateinit property to be created during [preInitialize] so that it's ready for [postInitialize].
     */
    private lateinit var metrixComponent: MetrixComponent

    /**
     * The internal, referrer and lifecycle components must already be registered. If any is
     * missing, the exception leaves metrixComponent unset, and postInitialize would then fail when
     * it reads the lateinit property.
     */
    override fun preInitialize(context: Context) {
        val internalComponent = MetrixInternals.getComponent<MetrixInternalComponent>()
            ?: throw ComponentNotAvailableException(
                "Internal"
            )
        val referrerComponent = MetrixInternals.getComponent<ReferrerComponent>()
            ?: throw ComponentNotAvailableException(
                "Referrer"
            )
        val lifecycleComponent = MetrixInternals.getComponent<LifecycleComponent>()
            ?: throw ComponentNotAvailableException(
                "Lifecycle"
            )
        // Manifest extraction and Moshi setup run before registration, so the component is already
        // prepared when other modules obtain it through MetrixInternals.
        metrixComponent = DIMetrixComponent.builder()
            .metrixInternalComponent(internalComponent)
            .referrerComponent(referrerComponent)
            .lifecycleComponent(lifecycleComponent)
            .build()
        // Extract manifest data and provide them for other components and modules.
        metrixComponent.appManifest().extractManifestData()
        // Add Metrix's custom Moshi adapters.
        extendMoshi(metrixComponent.metrixMoshi())
        // Make the component available to other SDK modules.
        MetrixInternals.registerComponent("Metrix", MetrixComponent::class.java, metrixComponent)
        // The config id comes from MetrixGlobals.appId as it stands at this point.
        MetrixInternals.registerConfigId("Metrix", MetrixGlobals.appId)
    }

    /**
     * This relies on preInitialize having completed, because metrixComponent is read here without
     * an initialization check.
     */
    override fun postInitialize(context: Context) {
        // Check for legacy sessions.
        metrixComponent.legacySupport().checkForLegacySessions()
        // Check for a deferred deeplink.
        metrixComponent.deeplinkLauncher().checkForDeferredDeeplink()
        // Fetch advertising info.
        metrixComponent.advertisingInfoProvider().getAdvertisingInfo()
        //Checking oaidInfo
        metrixComponent.deviceIdHelper().refreshOaidInfo()
        // Initialize first session and everything else related about sessions flow.
        metrixComponent.sessionProvider().initializeSessionFlow()
        // Initialize userId Flow
        metrixComponent.userIdHolder().checkUserIdStatus()
        // Initialize attribution Flow
        metrixComponent.attributionManager().checkAttributionState()
        // Register for lifecycle events
        // Lifecycle callbacks are registered last, after the session, userId and attribution flows
        // above have been started.
        metrixComponent.lifecycleNotifier().registerCallback(metrixComponent.activityLifecycle())

        Mlog.info("Initialization", "Metrix module initialization completed.", "Engine" to Constants.MetrixInfo.ENGINE_NAME)
    }

}
