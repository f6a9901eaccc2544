package ir.dorravo.session

import io.reactivex.rxjava3.core.Completable
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.cpuThread
import ir.dorravo.lifecycle.Lifecycle
import ir.dorravo.utils.rx.justDo
import javax.inject.Inject

/**
 * Tracks resumed activities and asks the server config to check its status
 * whenever an activity other than the last one is resumed
 */
internal class ActivityTracker
    @Inject
    constructor(
        private val lifecycle: Lifecycle,
        private val serverConfig: ServerConfig,
    ) {
        var activities: MutableList<String> = mutableListOf()

        init {
            observeActivityResumes()
                .observeOn(cpuThread())
                .filter {
                    // An empty list has no last entry, so the first resume always passes. After
                    // that, only a change of activity passes.
                    if (activities.isNotEmpty()) !isRepeatedActivity(it) else true
                }
                .doOnNext {
                    // add activity to the list
                    Completable.fromCallable(ActivityAdder(this, it)).subscribe()

                    // fromCallable runs the add when subscribed, so the list already holds this
                    // activity when the config check runs.
                    serverConfig.checkConfigStatus()
                }
                .justDo()
        }

        // Throws on an empty list; callers must check that the list is not empty first.
        fun isRepeatedActivity(activityName: String) = activities.last() == activityName

        fun observeActivityResumes() = lifecycle.onActivityResumed()
    }
