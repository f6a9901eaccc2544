package ir.dorravo.internal

/**
 * Process-wide SDK lifecycle. Only handed out by the components; it has no state of its own yet.
 */
class MetrixGlobalLifecycle
