package ir.dorravo.internal.init

/** Marks the DI component of an SDK module. */
interface MetrixModuleComponent
