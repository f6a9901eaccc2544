/*
 * Declares the internal dependency graph as a set of no-argument accessors, each returning one
 * service, plus two inject overloads that take an already created task. It extends
 * MetrixModuleComponent, so an instance can also be passed wherever that type is expected.
 * DIMetrixComponent, created through its Builder, is the implementation in this package, and it
 * answers each accessor by calling a provider object's get(). Being internal, the interface is
 * visible only inside its module, even though the service types it returns come from several
 * packages.
 */
package ir.dorravo.di

import android.content.Context

import ir.dorravo.ActivityLifecycle
import ir.dorravo.AppManifest
import ir.dorravo.AttributionManager
import ir.dorravo.Authentication
import ir.dorravo.DeeplinkLauncher
import ir.dorravo.UserConfiguration
import ir.dorravo.UserInfoHolder
import ir.dorravo.internal.LegacySupportPatch
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.internal.utils.common.ManifestReader
import ir.dorravo.lifecycle.AppLifecycleNotifier
import ir.dorravo.lifecycle.AppState
import ir.dorravo.lifecycle.Lifecycle
import ir.dorravo.messaging.EventCourier
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.session.SessionEndDetectorTask
import ir.dorravo.session.SessionIdProvider
import ir.dorravo.session.SessionProvider
import ir.dorravo.utils.DeviceIdHelper
import ir.dorravo.utils.DeviceInfoProvider
import ir.dorravo.utils.GeoUtils
import ir.dorravo.utils.NetworkInfoHelper
import ir.dorravo.utils.SimInfoHelper

internal interface MetrixComponent : MetrixModuleComponent {

    /**
     * In DIMetrixComponent this goes through Context_Provider. It works only after the referrer
     * component has been stored through the builder.
     */
    fun context(): Context

    fun appManifest(): AppManifest

    fun metrixMoshi(): MetrixMoshi

    fun userIdHolder(): UserInfoHolder

    fun attributionManager(): AttributionManager

    fun applicationInfoHelper(): ApplicationInfoHelper

    fun networkInfoHelper(): NetworkInfoHelper

    fun deviceInfoProvider(): DeviceInfoProvider

    fun deviceInfoHelper(): DeviceInfoHelper

    fun deviceIdHelper(): DeviceIdHelper

    fun advertisingInfoProvider(): AdvertisingInfoProvider

    fun geoUtils(): GeoUtils

    fun simInfoHelper(): SimInfoHelper

    fun authenticationHelper(): Authentication

    fun eventCourier(): EventCourier

    fun sessionProvider(): SessionProvider

    fun sessionIdProvider(): SessionIdProvider

    fun userConfiguration(): UserConfiguration

    fun deeplinkLauncher(): DeeplinkLauncher

    fun legacySupport(): LegacySupportPatch

    fun manifestReader(): ManifestReader

    fun referrer(): Referrer

    fun metrixStorage(): MetrixStorage

    fun serverConfig(): ServerConfig

    fun appState(): AppState

    fun globalLifecycle(): MetrixGlobalLifecycle

    fun referrerLifecycle(): ReferrerLifecycle

    fun lifecycle(): Lifecycle

    fun lifecycleNotifier(): AppLifecycleNotifier

    fun activityLifecycle(): ActivityLifecycle

    /**
     * Takes an existing task rather than returning one. The caller constructs the task first and
     * then asks the component to inject it.
     */
    fun inject(sessionEndDetectorTask: SessionEndDetectorTask)

    /**
     * An overload of the method above, selected when the argument's static type is
     * EventsPosterTask. The implementation delegates to EventsPosterTask_FieldsInjector.
     */
    fun inject(eventsPosterTask: EventsPosterTask)
}
