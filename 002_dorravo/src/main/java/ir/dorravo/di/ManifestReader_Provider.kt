/*
 * Obtains ManifestReader from the internal component on each get(), storing nothing itself.
 */
package ir.dorravo.di

import ir.dorravo.internal.utils.common.ManifestReader
import ir.dorravo.internal.utils.common.di.Provider

object ManifestReader_Provider : Provider<ManifestReader> {
    override fun get(): ManifestReader =
        MetrixComponentDependencies.metrixInternalComponent.manifestReader()
}
