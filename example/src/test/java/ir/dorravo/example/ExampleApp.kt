/*
 * Prepares the example's Robolectric app before the library starts: a validated network, no OAID
 * service, and a WorkManager on one background thread. It then creates the manifest's providers,
 * as the platform does when a process starts.
 */
package ir.dorravo.example

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The host app. Under Robolectric it also does the platform's part: network, WorkManager, the manifest's providers. */
class ExampleApp : Application() {
    override fun onCreate() {
        val network = getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        shadowOf(this).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE") // no OAID service
        // One thread serves as both WorkManager executors, so its work runs in order and off the
        // main looper.
        val executor = Executors.newSingleThreadExecutor()
        val config = Configuration.Builder().setExecutor(executor).setTaskExecutor(executor)
            .setDefaultProcessName(packageName).build()
        // setDelegate makes this the instance WorkManager hands out, without the normal
        // initializer.
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // Providers are created here, before super.onCreate, as the platform creates them before
        // Application.onCreate.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        super.onCreate()
    }
}
