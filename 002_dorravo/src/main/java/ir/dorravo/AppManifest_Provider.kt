/*
 * Lazily creates a single AppManifest on the first get() call, with the manifest reader, user
 * configuration and authentication taken from their own providers, then returns the cached
 * instance on every later call.
 */
package ir.dorravo

import ir.dorravo.di.ManifestReader_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object AppManifest_Provider: Provider<AppManifest> {
    private var instance: AppManifest? = null
    override fun get(): AppManifest {
        if (this.instance == null) {
            this.instance = AppManifest(
                ManifestReader_Provider.get(),
                UserConfiguration_Provider.get(),
                Authentication_Provider.get()
            )
        }
        return this.instance ?: throw UninitializedPropertyAccessException("instance")
    }

}
