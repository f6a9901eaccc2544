/*
 * Holds the SDK constants, including the deeplink query key used for re-attribution.
 */
package ir.dorravo

object Constants {
    object MetrixInfo {
        const val ENGINE_NAME = "unity"
    }

    const val METRIX_TOKEN_KEY = "metrix_token"
    const val DEFAULT_WORK_TAG = "metrix"
}

/**
 * With ENGINE_NAME set to "unity", isNativeSDK returns false and notNativeSDK returns true.
 */
fun isNativeSDK(): Boolean = Constants.MetrixInfo.ENGINE_NAME == "android"

fun notNativeSDK(): Boolean = Constants.MetrixInfo.ENGINE_NAME != "android"
