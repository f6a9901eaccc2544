/*
 * Fits database creation into Dagger's Factory shape. The Context is resolved on each get(), and a
 * new database object is built from it.
 */
package ir.dorravo.di

import android.content.Context
import dagger.internal.Factory
import dagger.internal.Preconditions
import ir.dorravo.localdata.KeyValueDatabase
import javax.inject.Provider

/**
 * Produces the KeyValueDatabase binding from the injected Context.
 */
internal class KeyValueDatabaseFactory(private val module: MetrixModule,
                                       private val contextProvider: Provider<Context>)
    : Factory<KeyValueDatabase> {
    /**
     * Each get() builds a new KeyValueDatabase, always with the name "ir.dorravo.sdk".
     */
    override fun get(): KeyValueDatabase {
        val context = contextProvider.get()
        // A constructor call never yields null, so this check cannot fail; it keeps Dagger's rule
        // for non-@Nullable provides methods.
        return Preconditions.checkNotNull(KeyValueDatabase(context, "ir.dorravo.sdk"),
                "Cannot return null from a non-@Nullable @Provides method")
    }
}
