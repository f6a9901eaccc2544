// Stands in for the Play Store's install-referrer service (com.android.vending), the host service
// that InstallReferrerClient 2.2 binds and asks for the referrer the app was installed with.
package ir.dorravo.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import org.robolectric.Shadows.shadowOf

/** Answers the client's one transaction with [referrer] and the two times, in seconds. */
class InstallReferrerService(
    private val referrer: String,
    private val clickSeconds: Long,
    private val installSeconds: Long
) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != GET_INSTALL_REFERRER || reply == null) return super.onTransact(code, data, reply, flags)
        // The request Bundle and its package name are ignored, so any caller gets the same
        // referrer. The Play Store instead answers with the install referrer of the app that asks.
        data.enforceInterface(DESCRIPTOR) // then the request Bundle (package_name), not needed here
        val answer = Bundle().apply {
            putString("install_referrer", referrer)
            putLong("referrer_click_timestamp_seconds", clickSeconds)
            putLong("install_begin_timestamp_seconds", installSeconds)
        }
        reply.writeNoException()
        reply.writeInt(1) // a non-null Bundle follows
        answer.writeToParcel(reply, 0)
        return true
    }

    companion object {
        private const val GET_INSTALL_REFERRER = 1
        private const val DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService"
        private const val STORE = "com.android.vending"
        private const val ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
        private val COMPONENT = ComponentName(STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

        /**
         * Under Robolectric: installs a Play Store new enough for the client (version 80837300 or
         * later) with the service it looks up, and binds this stand-in for the client's intent.
         */
        @JvmStatic
        fun install(app: Application, referrer: String, clickSeconds: Long, installSeconds: Long) {
            val service = ServiceInfo().apply {
                packageName = STORE
                name = COMPONENT.className
                applicationInfo = ApplicationInfo().apply { packageName = STORE }
            }
            @Suppress("DEPRECATION")
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = STORE
                versionCode = 80837300
                applicationInfo = service.applicationInfo
                services = arrayOf(service)
            })
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(ACTION).setComponent(COMPONENT), COMPONENT,
                InstallReferrerService(referrer, clickSeconds, installSeconds)
            )
        }
    }
}
