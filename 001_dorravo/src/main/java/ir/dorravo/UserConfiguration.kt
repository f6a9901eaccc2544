package ir.dorravo

class UserConfiguration {

    var storeName: String = ""

    var trackerToken = ""

    var deviceIdCollectionEnabled = true

    var userGlobalAttributes = mutableMapOf<String, String>()

    fun addUserGlobalAttributes(attributes: Map<String, String>) = userGlobalAttributes.putAll(attributes)

    /**
     * When collection is disabled, block is never called and the result is null.
     */
    fun <T> ifDeviceIdCollectionEnabled(block: () -> T): T? = if (deviceIdCollectionEnabled) block() else null

}
