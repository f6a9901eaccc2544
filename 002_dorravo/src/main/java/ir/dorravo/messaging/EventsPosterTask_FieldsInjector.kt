/*
 * Sets a poster task's postOffice to the provider's shared instance.
 */
package ir.dorravo.messaging

internal object EventsPosterTask_FieldsInjector {
    fun injectFields(task: EventsPosterTask) {
        task.postOffice = PostOffice_Provider.get()
    }
}
