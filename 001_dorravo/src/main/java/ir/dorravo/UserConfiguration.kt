package ir.dorravo

import javax.inject.Inject

class UserConfiguration @Inject constructor() {

    var store: String = ""

    var trackerToken = ""

    var deviceIdCollectionEnabled = true

    var userAttributes = mutableMapOf<String, String>()

    /**
     * When collection is disabled, f is never called and the result is null.
     */
    fun <T> runIfEnabled(f: () -> T): T? = if (deviceIdCollectionEnabled) f() else null

}
