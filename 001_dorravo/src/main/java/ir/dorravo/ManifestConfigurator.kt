/*
 * Reads SDK settings from the application manifest and copies them into AppConfig,
 * UserConfiguration and the signature verifier. readManifest runs the steps in a fixed order. The
 * app id comes first and is the only required value, so a missing or blank one throws
 * MetrixManifestException before any other setting is applied.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.config.AppConfig
import ir.dorravo.utils.ManifestReader
import javax.inject.Inject

class ManifestConfigurator @Inject constructor(
    private val manifestReader: ManifestReader,
    private val userConfiguration: UserConfiguration,
    private val authentication: SignatureVerifier
) {

    fun readManifest() {
        setAppId()
        setTrackerToken()
        setStoreName()
        setSignature()
        setDeviceIdCollectionEnabled()
    }

    private fun setAppId() {
        val appId = manifestReader.readString("metrix_appId")
        // An absent key (null) and a blank value such as "  " get separate messages, but both log
        // a warning and throw.
        if (appId == null) {
            Log.w("Metrix", "Unable to find appId in application manifest")
            throw MetrixManifestException("Unable to find appId in application manifest")
        } else if (appId.isBlank()) {
            Log.w("Metrix", "Invalid appId provided in application manifest")
            throw MetrixManifestException("Invalid appId provided in application manifest")
        }
        AppConfig.appId = appId
    }

    private fun setTrackerToken() {
        // Optional values are applied only when readNonEmptyString returns non-null, so an absent
        // key leaves the existing value untouched.
        val trackerToken = manifestReader.readNonEmptyString("metrix_trackerToken")
        trackerToken?.let {
            userConfiguration.trackerToken = it
        }
    }

    private fun setStoreName() {
        val storeName = manifestReader.readNonEmptyString("metrix_storeName")
        storeName?.let {
            userConfiguration.store = it
        }
    }

    private fun setSignature() {
        val signature = manifestReader.readNonEmptyString("metrix_signature")
        signature?.let {
            authentication.decodeSignature(it)
        }
    }

    private fun setDeviceIdCollectionEnabled() {
        userConfiguration.deviceIdCollectionEnabled = manifestReader.readBoolean("metrix_deviceId_collection_enabled")
    }

}
