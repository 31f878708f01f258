/*
 * Routes each lifecycle event to one of three behaviours picked by kind, casting target to the
 * type that behaviour needs.
 */
package app.ui

import androidx.fragment.app.M_2
import state.StartStopObserver

/**
 * kind 0 cancels input on stop for an M_2; 1 delegates to RouteSegment; any other kind tracks
 * StartStopObserver.started.
 */
class LifecycleCallbackAdapter(
  val kind: Int,
  val target: Any,
) : androidx.lifecycle.s_2 {
  override fun g(
    source: androidx.lifecycle.u_2,
    event: androidx.lifecycle.n_2,
  ) {
    when (kind) {
      0 -> {
        if (event == androidx.lifecycle.n_2.ON_STOP) {
          // A target of another type throws ClassCastException. peekDecorView returns null before
          // a decor view exists, and then nothing is cancelled.
          val act = target as M_2
          act.window
            ?.peekDecorView()
            ?.cancelPendingInputEvents()
        }
      }

      1 -> {
        RouteSegment.handleLifecycleEvent(target as M_2, source, event)
      }

      else -> {
        val impl = target as StartStopObserver
        when (event) {
          androidx.lifecycle.n_2.ON_START -> impl.started = true
          androidx.lifecycle.n_2.ON_STOP -> impl.started = false
          else -> {}
        }
      }
    }
  }
}
