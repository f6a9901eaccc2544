/*
 * Passes the holder's user id, read when the task runs, to the listener.
 */
package ir.dorravo

internal class UserIdDeliveryTask(
    private val listener: UserIdListener,
    private val userIdHolder: UserInfoHolder
) : () -> Unit {

    override fun invoke() {
        listener.onUserIdReceived(userIdHolder.userId)
    }
}
