/*
 * Reads SDK settings from the application manifest and copies them into shared globals, the user
 * configuration and the authentication object. A missing or blank app id stops the process with an
 * exception before any optional value is read. Optional strings are applied only when the reader
 * returns a value.
 */
package ir.dorravo

import android.util.Log

import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.utils.common.ManifestReader

internal class AppManifest(
    private val manifestReader: ManifestReader,
    private val userConfiguration: UserConfiguration,
    private val authentication: Authentication
) {

    companion object {
        const val MANIFEST_KEY_APP_ID = "metrix_appId"
        const val MANIFEST_KEY_TRACKER_TOKEN = "metrix_trackerToken"
        const val MANIFEST_KEY_STORE = "metrix_storeName"
        const val MANIFEST_KEY_SIGNATURE = "metrix_signature"
        const val MANIFEST_KEY_DEVICE_ID_COLLECTION_ENABLED =
            "metrix_deviceId_collection_enabled"
    }

    /**
     * Throws MetrixManifestException when the app id key is absent or blank, and in that case
     * nothing else is read or set.
     */
    fun extractManifestData() {
        val appId = manifestReader.readString(MANIFEST_KEY_APP_ID)

        // appId is required; fail when it is missing or blank
        if (appId == null) {
            Log.w("Metrix", "Unable to find appId in application manifest")
            throw MetrixManifestException("Unable to find appId in application manifest")
        }
        if (appId.isBlank()) {
            Log.w("Metrix", "Invalid appId provided in application manifest")
            throw MetrixManifestException("Invalid appId provided in application manifest")
        }
        // Stored only after both checks pass, so this path never puts a null or blank id into the
        // global.
        MetrixGlobals.appId = appId

        // automatically set user configurations
        manifestReader.readNonEmptyString(MANIFEST_KEY_TRACKER_TOKEN)?.let { str ->
            userConfiguration.trackerToken=str
        }
        manifestReader.readNonEmptyString(MANIFEST_KEY_STORE)?.let {str ->
            userConfiguration.storeName=str
        }
        manifestReader.readNonEmptyString(MANIFEST_KEY_SIGNATURE)?.let { str ->
            authentication.setSDKSignature(str)
        }
        // Unlike the string keys, this one is always written: an absent key yields the default
        // true, so device id collection stays on unless the manifest turns it off.
        userConfiguration.deviceIdCollectionEnabled = manifestReader.readBoolean(
            MANIFEST_KEY_DEVICE_ID_COLLECTION_ENABLED,
            true
        )
    }
}
