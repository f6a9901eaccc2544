/*
 * Exception whose message names the component that was missing.
 */
package ir.dorravo.internal.init

import ir.dorravo.internal.MetrixException

class ComponentNotAvailableException(componentName: String) :
    MetrixException("$componentName component is not available")
