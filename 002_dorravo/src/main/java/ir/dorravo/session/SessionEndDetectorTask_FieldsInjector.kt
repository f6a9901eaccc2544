/*
 * Sets a session end detector task's session provider and app state from their providers.
 */
package ir.dorravo.session

import ir.dorravo.di.AppState_Provider

internal object SessionEndDetectorTask_FieldsInjector {
    fun injectFields(task: SessionEndDetectorTask) {
        task.sessionProvider = SessionProvider_Provider.get()
        task.appState = AppState_Provider.get()
    }
}
