/*
 * Declares an empty Dagger module that MetrixComponent lists among its modules.
 */
package ir.dorravo.di

import dagger.Module
import javax.inject.Inject

@Module
internal class MetrixModule @Inject constructor()
