/*
 * Keeps one instance per interface class in concurrent maps, so components can be registered and
 * looked up from any thread. Registering the same class again replaces the earlier instance.
 */
package ir.dorravo.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide registry of the SDK's components, keyed by their interface class.
 */
internal object MetrixInternals {
    /**
     * Volatile, so a change made on one thread is seen by readers on other threads.
     */
    @Volatile
    var developerMode: Boolean = false

    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val configIds = ConcurrentHashMap<String, String>()

    inline fun <reified T : Any> getComponent(): T? = getComponent(T::class.java)

    /** Null until a component of [type] has been registered. */
    fun <T : Any> getComponent(type: Class<T>): T? = components[type]?.let(type::cast)

    @Suppress("UNUSED_PARAMETER")
    fun <T : Any> registerComponent(name: String, type: Class<T>, component: T) {
        components[type] = component
    }

    fun registerConfigId(name: String, configId: String) {
        configIds[name] = configId
    }
}
