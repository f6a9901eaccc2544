package ir.dorravo.utils

import ir.dorravo.internal.MetrixException

/**
 * Thrown when a failure response code is received on a network call.
 */
internal class NetworkFailureResponseException(responseCode: Int) :
    MetrixException(message = "Failure response code, $responseCode, was received on network call")
