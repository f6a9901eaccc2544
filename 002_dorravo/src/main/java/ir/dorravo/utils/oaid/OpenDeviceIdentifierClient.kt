package ir.dorravo.utils.oaid

import android.content.Context
import android.content.Intent
import android.os.RemoteException
import ir.dorravo.internal.log.Mlog
import ir.dorravo.utils.OaidInfo
import java.util.concurrent.TimeUnit

/**
 * Fetches `Open Anonymous Device Identifier`.
 * Checks for service availability and fetches the OAID.
 */
internal class OpenDeviceIdentifierClient(
    private val openDeviceIdentifierConnector: OpenDeviceIdentifierConnector,
    private val context: Context
) {

    /**
     * Never reset, so an instance makes at most two fetches over its whole lifetime. Later calls
     * return an empty OaidInfo.
     */
    private var oaidFetchAttempts: Int = 0

    /**
     * Fetch the Open Anonymous Device Identifier.
     *
     * @return the OAID
     */
    private fun fetchOaid(): OaidInfo {
        // Waits up to 3000 ms for the service. A null connector yields OaidInfo with null fields.
        val service = getOaidConnector()?.getOaidService(3000L, TimeUnit.MILLISECONDS)
        return OaidInfo(
            oaid = service?.oaid,
            isLimitedOaidTracking = service?.isOaidTrackLimited
        )
    }

    /**
     * Get the connector to the Open Anonymous Device Identifier service.
     *
     * @return the connector, or null if binding failed
     */
    private fun getOaidConnector(): OpenDeviceIdentifierConnector? {
        // Check Service Connection is established first
        // then ensure that unbindAndReset is called in the scenarios where the connection is not resetted
        var successfulConnection = false
        try {
            // If the service connection is already established then return it
            successfulConnection = openDeviceIdentifierConnector.isServiceConnected
            if (successfulConnection)

                return openDeviceIdentifierConnector

            openDeviceIdentifierConnector.shouldUnbind()
            Intent().apply {
                action = OAID_INTENT_ACTION
                setPackage(HUAWEI_PACKAGE_NAME)
            }.apply {
                successfulConnection = context.bindService(this, openDeviceIdentifierConnector, Context.BIND_AUTO_CREATE)

                if (successfulConnection)
                    return openDeviceIdentifierConnector
            }
        } catch (e: Exception) {
            Mlog.error("Utils", e)
        } finally {
            // Runs on every exit, including the early returns, whenever successfulConnection is
            // still false.
            if (!successfulConnection)
                openDeviceIdentifierConnector.unbindAndReset()
        }
        return null
    }

    fun getOaidInfo(): OaidInfo {
        var info = OaidInfo()
        try {
            // A RemoteException ends the loop, and the last info obtained is returned.
            while (info.notAvailable() && oaidFetchAttempts < 2) {
                oaidFetchAttempts++
                info = fetchOaid()
            }
        } catch (e: RemoteException) {
            Mlog.warn("Utils", e)
        }
        return info
    }

    companion object OaidPackages {
        private const val OAID_INTENT_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE"
        private const val HUAWEI_PACKAGE_NAME = "com.huawei.hwid"
    }

}
