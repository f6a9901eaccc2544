/*
 * Implements small push streams. Observers live in a copy-on-write list. filter and debounce
 * return views that register wrapped observers on their source. BehaviorRelay replays its latest
 * value to each new observer, including observers that join through a view built on it.
 */
package ir.dorravo.internal.utils.common.rx

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future

/**
 * A hot stream of values that never terminates. [accept] emits to the current subscribers, on the
 * caller's thread.
 */
open class Relay<T> internal constructor() {
    private val observers = CopyOnWriteArrayList<(T) -> Unit>()

    open fun accept(value: T) {
        // The loop runs over a snapshot, so an observer added during an emission first gets the
        // next value. An exception from an observer goes to the caller, and the observers after it
        // miss that value.
        observers.forEach { it(value) }
    }

    /** Adds an [observer] that must not throw. */
    internal open fun observe(observer: (T) -> Unit) {
        observers += observer
    }

    /**
     * A failure of [onNext] goes to [onError]; the subscription stays, so later values still
     * reach [onNext].
     */
    fun subscribe(onError: (Throwable) -> Unit, onNext: (T) -> Unit) = observe { value ->
        try {
            onNext(value)
        } catch (e: Exception) {
            onError(e)
        }
    }

    /** The values of this relay that match [predicate]. */
    fun filter(predicate: (T) -> Boolean): Relay<T> = derived { observer ->
        { value -> if (predicate(value)) observer(value) }
    }

    /**
     * The last value of each burst: a value is emitted, on the CPU executor, once [time] has
     * passed without a newer one.
     */
    fun debounce(time: Time): Relay<T> = derived { observer ->
        val lock = Any()
        // Kept per subscriber, because wrap runs once for each observe. Example with a time of 10
        // s: a arrives at 0 s and b at 4 s; a is cancelled and b is emitted at 14 s.
        var pending: Future<*>? = null
        { value: T ->
            synchronized(lock) {
                pending?.cancel(false)
                pending = cpuExecutor(time) { observer(value) }
            }
        }
    }

    /**
     * A view of this relay: each of its subscribers observes this relay through [wrap]. It has no
     * values of its own, so accepting on it does nothing.
     */
    private fun derived(wrap: ((T) -> Unit) -> (T) -> Unit): Relay<T> = object : Relay<T>() {
        override fun observe(observer: (T) -> Unit) = this@Relay.observe(wrap(observer))
    }
}

/** Emits only to the subscribers present at the time of [accept]. */
class PublishRelay<T> : Relay<T>()

/** Also hands its latest value, if any, to each new subscriber. */
class BehaviorRelay<T> : Relay<T>() {
    /**
     * A private sentinel is used instead of null, so a relay of a nullable T can replay a real
     * null.
     */
    private var latest: Any? = NONE

    /**
     * accept and observe both lock the relay, so a new observer gets each value exactly once: it
     * is never both replayed and emitted, and never missed.
     */
    @Synchronized
    override fun accept(value: T) {
        latest = value
        super.accept(value)
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun observe(observer: (T) -> Unit) {
        super.observe(observer)
        if (latest !== NONE) observer(latest as T)
    }

    private companion object {
        val NONE = Any()
    }
}

/** Subscribes [onNext]; its failures are logged. */
fun <T> Relay<T>.justDo(onNext: (T) -> Unit) =
    subscribe(onError = { Mlog.error("Utils", it) }, onNext = onNext)

/** The same as [relay].justDo([onNext]). */
@JvmName("justDoOn")
fun <T> justDo(relay: Relay<T>, onNext: (T) -> Unit) = relay.justDo(onNext)
