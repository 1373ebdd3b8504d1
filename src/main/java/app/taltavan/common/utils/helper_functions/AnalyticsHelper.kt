/*
 * Records an analytics event as an info log line that starts with "analytics event" and the event
 * name, which FastLoginTest looks for.
 */
package app.taltavan.common.utils.helper_functions

import android.content.Context
import timber.log.Timber

/**
 * Stand-in for the analytics service, which this code does not name: an event is only recorded
 * in the log.
 */
object AnalyticsHelper {
  fun sendEvent(name: String, context: Context, flag: Boolean) {
    Timber.i("analytics event %s (%s, %s)", name, context.packageName, flag)
  }
}
