/*
 * Sets up the Robolectric host app so each test can start from a fresh library process. onCreate
 * fakes a validated network, grants the network-state permission, makes the OAID action
 * unbindable, installs a WorkManager that runs on the library's CPU executor, and then calls
 * launch. launch drains pending work with settle, then drops the former run's lifecycle callbacks,
 * component map, computed stamps and provider singletons, and creates the manifest's providers
 * again. settle is the shared way tests wait on both the CPU thread and the main looper.
 */
package ir.dorravo

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.messaging.stamp.AppInfoStamp
import ir.dorravo.messaging.stamp.DeviceInfoStamp
import ir.dorravo.messaging.stamp.LocationInfoStamp
import ir.dorravo.messaging.stamp.OneTimeComputedStamp
import ir.dorravo.messaging.stamp.SimInfoStamp
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The host app under Robolectric. It does what the platform does for a real app: it creates the
 * manifest's providers (so the library's start runs) and WorkManager.
 */
class TestApp : Application() {
    override fun onCreate() {
        // this device is online, grants the manifest's network-state permission as a device does, and has no OAID service
        shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE)
        val network = getSystemService(ConnectivityManager::class.java)!!
        // Only the active network gets the VALIDATED capability, so any check for a validated
        // connection sees the device as online.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Robolectric makes bindService fail for this action, so the library finds no OAID
        // provider.
        shadowOf(this).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE")
        // WorkManager's database work runs on the library's CPU thread, as its workers do
        val config = Configuration.Builder().setExecutor(cpuExecutor()).setTaskExecutor(cpuExecutor()).setMinimumLoggingLevel(android.util.Log.DEBUG)
            .setDefaultProcessName(packageName).build()
        // setDelegate makes WorkManager hand out this instance, so no normal initializer has to
        // run.
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // Providers are created before super.onCreate, which matches the platform's order, where
        // providers start before Application.onCreate.
        launch(this)
        super.onCreate()
    }

    companion object {
        /**
         * Starts the app's process: what a former process of the library left (its components,
         * callbacks, singletons and computed stamps) is gone, then the manifest's providers start.
         */
        fun launch(app: Application) {
            // Draining first lets work queued by the former launch finish before its state is
            // wiped, so a late task cannot write into the new state.
            settle()
            // The old notifier must be unregistered before the map is cleared; after that,
            // getComponent can no longer find it, and it would keep getting this Application's
            // activity callbacks.
            MetrixInternals.getComponent(LifecycleComponent::class.java)
                ?.let { app.unregisterActivityLifecycleCallbacks(it.appLifecycleNotifier()) }
            (MetrixInternals::class.java.getDeclaredField("components").apply { isAccessible = true }
                .get(null) as MutableMap<*, *>).clear()
            // parcelData$delegate is the backing field of a Kotlin by-lazy property, so a new lazy
            // makes the next read call collectStampData again.
            listOf(AppInfoStamp, DeviceInfoStamp, LocationInfoStamp, SimInfoStamp).forEach { stamp ->
                OneTimeComputedStamp::class.java.getDeclaredField("parcelData\$delegate").apply { isAccessible = true }
                    .set(stamp, lazy { stamp.collectStampData() })
            }
            // Each compiled class path becomes a class name, for example
            // target/classes/ir/dorravo/X_Provider.class becomes ir.dorravo.X_Provider. Its fields
            // ending in "instance" are nulled, so the providers build their objects anew.
            File("target/classes").walk().filter { it.name.endsWith("_Provider.class") }.forEach { file ->
                val name = file.relativeTo(File("target/classes")).path.removeSuffix(".class").replace('/', '.')
                Class.forName(name).declaredFields.filter { it.name.endsWith("instance") }.forEach {
                    it.isAccessible = true
                    it.set(null, null)
                }
            }
            // providers is null when the manifest declares none, and then nothing is created.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        }

        /** Lets the library's CPU thread and the main looper run until both are quiet. */
        fun settle(time: Duration = Duration.ZERO) {
            // Six rounds allow for work that passes back and forth between the CPU thread and the
            // main looper. In each round, an empty task is submitted and awaited, so work queued
            // ahead of it has run.
            repeat(6) {
                cpuExecutor().submit { }.get()
                shadowOf(Looper.getMainLooper()).idle()
            }
            // With a time, the main looper's clock moves forward and runs delayed messages that
            // come due. The settle with zero that follows drains what they started, and that call
            // ends the recursion.
            if (!time.isZero) {
                shadowOf(Looper.getMainLooper()).idleFor(time)
                settle()
            }
        }
    }
}
