/*
 * Reports an unexpected network response code as a MetrixException.
 */
package ir.dorravo.utils

import ir.dorravo.internal.MetrixException

 /**
  * The code is not kept as a property and is only written into the message.
  */
 class NetworkFailureResponseException(code: Int) :
    MetrixException("Failure response code, $code, was received on network call")
