/*
 * Queues blocks until complete() is called and then hands them to the CPU executor in the order
 * they were given.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.cpuExecutor

/**
 * A one-shot latch. Blocks given to [wait] are held until [complete] is called; after that they
 * run at once. Either way they run on the CPU executor.
 */
class LifecycleState {
    private var completed = false
    private val waiting = mutableListOf<() -> Unit>()

    fun wait(todo: () -> Unit) {
        synchronized(this) {
            if (!completed) {
                waiting += todo
                return
            }
        }
        cpuExecutor(todo)
    }

    fun complete() {
        // Blocks are copied out and submitted after the lock is released. A second complete()
        // finds the list empty and submits nothing.
        val ready = synchronized(this) {
            completed = true
            waiting.toList().also { waiting.clear() }
        }
        ready.forEach { cpuExecutor(it) }
    }
}
