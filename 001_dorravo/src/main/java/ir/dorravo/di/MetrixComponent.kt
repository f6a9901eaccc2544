/*
 * Declares the Dagger component that the action classes fetch through MetrixInternals.getComponent
 * to reach shared services. It takes bindings from MetrixModule and from the three components it
 * depends on. It exposes the provision methods the actions call and has two member-injection
 * methods for tasks.
 */
package ir.dorravo.di

import dagger.Component
import ir.dorravo.DeeplinkLauncher
import ir.dorravo.ManifestConfigurator
import ir.dorravo.SignatureVerifier
import ir.dorravo.UserConfiguration
import ir.dorravo.AttributionRetriever
import ir.dorravo.UserInfoHolder
import ir.dorravo.eventstore.EventCourier
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.dagger.MetrixInternalComponent
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.legacy.LegacySupport
import ir.dorravo.lifecycle.dagger.LifecycleComponent
import ir.dorravo.localdata.DeviceNetworkInfo
import ir.dorravo.localdata.LocationResolver
import ir.dorravo.localdata.PhoneServiceProvider
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.dagger.ReferrerComponent
import ir.dorravo.session.SessionCounter
import ir.dorravo.session.SessionEndDetectorTask
import ir.dorravo.session.SessionManager
import ir.dorravo.utils.ApplicationInfoHelper
import ir.dorravo.utils.DeviceInfoHelper

@Component(
        modules = [MetrixModule::class],
        dependencies = [MetrixInternalComponent::class,
            ReferrerComponent::class,
            LifecycleComponent::class])
interface MetrixComponent : MetrixModuleComponent {

    fun inject(task: EventsPosterTask)

    /**
     * Returns the event courier that the send-event, send-revenue and push token actions use.
     */
    fun eventProcessor(): EventCourier

    /**
     * Used by both the app secret action and the SDK signature action.
     */
    fun signatureVerifier(): SignatureVerifier

    fun sessionManager(): SessionManager

    fun sessionCounter(): SessionCounter

    fun userConfiguration(): UserConfiguration

    /**
     * Member injection for the session end detector task, in the same way as for the poster task
     * above.
     */
    fun inject(task: SessionEndDetectorTask)

    fun attributionRetriever(): AttributionRetriever

    fun referrer(): Referrer

    fun deviceInfoHelper(): DeviceInfoHelper

    fun applicationInfoHelper(): ApplicationInfoHelper

    fun locationResolver(): LocationResolver

    fun deviceNetworkInfo(): DeviceNetworkInfo

    fun legacySupport(): LegacySupport

    fun phoneServiceProvider(): PhoneServiceProvider

    fun userIdHolder(): UserInfoHolder

    fun deeplinkLauncher(): DeeplinkLauncher

    fun manifestConfigurator(): ManifestConfigurator

    fun moshi(): MetrixMoshi
}
