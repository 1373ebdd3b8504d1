/*
 * Debounces taps: subclasses implement onSingleClick, and onClick calls it at most once per
 * DELAY_MS.
 */
package app.taltavan.common.utils

import android.os.SystemClock
import android.view.View

/** Drops a tap that comes less than [DELAY_MS] after the last one it let through. */
abstract class OnDelayClickListener : View.OnClickListener {
  companion object {
    const val DELAY_MS = 1000L
  }

  /**
   * Starting at -DELAY_MS lets the first tap pass even when elapsedRealtime is still under one
   * second.
   */
  private var lastClickTime = -DELAY_MS

  abstract fun onSingleClick(v: View?)

  override fun onClick(v: View?) {
    val now = SystemClock.elapsedRealtime()
    if (now - lastClickTime < DELAY_MS) return
    lastClickTime = now
    onSingleClick(v)
  }
}
