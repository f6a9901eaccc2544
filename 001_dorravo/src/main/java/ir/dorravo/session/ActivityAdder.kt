/*
 * Callable that appends the activity name to the tracker's activities list.
 */
package ir.dorravo.session

import java.util.concurrent.Callable

internal class ActivityAdder(private val tracker: ActivityTracker, private val activityName: String) : Callable<Any> {
    override fun call() = tracker.activities.add(activityName)
}
