/*
 * Connects to an OAID provider's bound service and reads identifiers from it through raw binder
 * transactions. The connector is itself the ServiceConnection: its callbacks leave the latest
 * binder in a one-slot queue. getOaidService waits on that queue from a background thread and
 * wraps the binder in OpenDeviceIdentifierService. shouldUnbind records that a bind was made, so
 * unbindAndReset knows to unbind; unbindAndReset also clears the connected flag and the queue.
 */
package ir.dorravo.utils.oaid

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import ir.dorravo.internal.log.Mlog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The connection to the OAID service. The binder arrives through a main-thread callback, so
 * [getOaidService] must not be called on the main thread.
 */
internal class OpenDeviceIdentifierConnector(private val context: Context) : ServiceConnection {
    /**
     * Capacity one, so it holds at most the current binder. A blocking poll on it is how a caller
     * waits for the connection.
     */
    private val binders = LinkedBlockingQueue<IBinder>(1)

    @Volatile
    private var bound = false

    @Volatile
    var isServiceConnected = false
        private set

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        service ?: return
        // Cleared first so that a reconnect replaces the old binder instead of being dropped by
        // the full queue.
        binders.clear()
        binders.offer(service)
        isServiceConnected = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        isServiceConnected = false
        binders.clear()
    }

    /**
     * Marks the connection as bound, so [unbindAndReset] unbinds it.
     */
    fun shouldUnbind() {
        bound = true
    }

    fun unbindAndReset() {
        if (bound) {
            bound = false
            try {
                // Unbinding a connection the platform no longer holds throws
                // IllegalArgumentException; the exception is logged, not propagated.
                context.unbindService(this)
            } catch (e: IllegalArgumentException) {
                Mlog.warn("Utils", e)
            }
        }
        isServiceConnected = false
        binders.clear()
    }

    /**
     * Waits up to [timeout] for the service. The binder stays available for later calls.
     */
    fun getOaidService(timeout: Long, unit: TimeUnit): OpenDeviceIdentifierService? =
        binders.poll(timeout, unit)?.let {
            // poll removed the binder, so it is put back for the next caller. This offer fails
            // only if a callback refilled the queue in the meantime, which leaves the newer binder
            // in place.
            binders.offer(it)
            OpenDeviceIdentifierService(it)
        }
}

/**
 * Proxy of the OAID service's binder interface. Each read is a remote call and may throw
 * RemoteException.
 */
internal class OpenDeviceIdentifierService(private val remote: IBinder) {
    val oaid: String?
        get() = call(TRANSACTION_GET_OAID) { it.readString() }

    val isOaidTrackLimited: Boolean?
        get() = call(TRANSACTION_IS_OAID_TRACK_LIMITED) { it.readInt() != 0 }

    /**
     * Follows the AIDL proxy pattern: write the interface token, transact, then call
     * readException, which rethrows any exception the service reported, before the reply is read.
     */
    private fun <T> call(code: Int, read: (Parcel) -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            remote.transact(code, data, reply, 0)
            reply.readException()
            return read(reply)
        } finally {
            // Both parcels go back to the pool whether the call returns or throws.
            reply.recycle()
            data.recycle()
        }
    }

    companion object {
        private const val DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION, following AIDL numbering.
         */
        private const val TRANSACTION_GET_OAID = IBinder.FIRST_CALL_TRANSACTION
        private const val TRANSACTION_IS_OAID_TRACK_LIMITED = IBinder.FIRST_CALL_TRANSACTION + 1
    }
}
