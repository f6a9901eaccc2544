@file:JvmName("ConstantsKt")

package ir.dorravo

/**
 * With ENGINE_NAME "unity" this always returns false.
 */
fun isNativeSDK(): Boolean = Constants.MetrixInfo.ENGINE_NAME == "android"

fun notNativeSDK(): Boolean = Constants.MetrixInfo.ENGINE_NAME != "android"
