/*
 * Declares the SDK's shared services and builds them lazily from one Context. Each accessor
 * returns the same instance on every call. MetrixStorage is built on the component's own
 * MetrixMoshi, so stored JSON uses whatever adapters were added to that Moshi. Nothing is created
 * until it is first asked for, so building the component does no work.
 */
package ir.dorravo.internal.di

import android.content.Context
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.internal.utils.common.ManifestReader

/**
 * The SDK's shared services, registered in MetrixInternals at start-up.
 */
interface MetrixInternalComponent {
    fun metrixMoshi(): MetrixMoshi
    fun metrixStorage(): MetrixStorage
    fun serverConfig(): ServerConfig
    fun globalLifecycle(): MetrixGlobalLifecycle
    fun manifestReader(): ManifestReader
    fun applicationInfoHelper(): ApplicationInfoHelper
    fun deviceInfoHelper(): DeviceInfoHelper
    fun advertisingInfoProvider(): AdvertisingInfoProvider
}

/**
 * Creates each service once, on first use, from the application context.
 */
class DIMetrixInternalComponent(private val context: Context) : MetrixInternalComponent {
    /**
     * Kotlin's lazy is synchronized by default, so two threads asking at the same time still get a
     * single instance.
     */
    private val metrixMoshi by lazy { MetrixMoshi() }
    /**
     * Creates metrixMoshi first, if it does not exist yet.
     */
    private val metrixStorage by lazy { MetrixStorage(context, metrixMoshi) }
    private val serverConfig by lazy { ServerConfig() }
    private val globalLifecycle by lazy { MetrixGlobalLifecycle() }
    private val manifestReader by lazy { ManifestReader(context) }
    private val applicationInfoHelper by lazy { ApplicationInfoHelper(context) }
    private val deviceInfoHelper by lazy { DeviceInfoHelper(context) }
    private val advertisingInfoProvider by lazy { AdvertisingInfoProvider(context) }

    override fun metrixMoshi() = metrixMoshi
    override fun metrixStorage() = metrixStorage
    override fun serverConfig() = serverConfig
    override fun globalLifecycle() = globalLifecycle
    override fun manifestReader() = manifestReader
    override fun applicationInfoHelper() = applicationInfoHelper
    override fun deviceInfoHelper() = deviceInfoHelper
    override fun advertisingInfoProvider() = advertisingInfoProvider
}
