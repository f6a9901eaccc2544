package ir.dorravo

class UserConfiguration {

    var storeName: String = ""

    var trackerToken = ""

    var deviceIdCollectionEnabled = true

    var userGlobalAttributes = mutableMapOf<String, String>()

    fun addUserGlobalAttributes(attributes: Map<String, String>) = userGlobalAttributes.putAll(attributes)

    /**
     * When collection is disabled, f is never called and the result is null.
     */
    fun <T> ifDeviceIdCollectionEnabled(f: () -> T): T? = if (deviceIdCollectionEnabled) f() else null

}
