package app.ui

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.M_2
import R.TaskRunnable

/**
 * Runs a pending task on the next draw of the activity's decor view and detaches its draw
 * listener once drawing is reported as complete or the deadline has passed.
 */
class FullyDrawnExecutor(
  val activity: M_2,
) : ReportFullyDrawnExecutor,
  ViewTreeObserver.OnDrawListener,
  Runnable {
  var pendingRunnable: Runnable? = null
  /**
   * The deadline is fixed at construction: 10 seconds of uptime after this object is created.
   */
  val deadlineMillis: Long = SystemClock.uptimeMillis() + 10000
  /**
   * Guards against adding the same draw listener twice.
   */
  var drawScheduled = false

  fun attachDrawListener(view: View) {
    if (!drawScheduled) {
      drawScheduled = true
      view.viewTreeObserver.addOnDrawListener(this)
    }
  }

  override fun execute(runnable: Runnable) {
    pendingRunnable = runnable
    val decorView = activity.window.decorView
    // Once the listener is attached, a redraw makes onDraw run the task; invalidate() is used only
    // on the main thread, postInvalidate() otherwise.
    if (drawScheduled) {
      val isOnMainThread = Looper.myLooper() == Looper.getMainLooper()
      if (isOnMainThread) {
        decorView.invalidate()
      } else {
        decorView.postInvalidate()
      }
    } else {
      // Before the listener is attached, the work is deferred to the decor view's next animation
      // frame.
      decorView.postOnAnimation(TaskRunnable(11, this))
    }
  }

  override fun onDraw() {
    val execRunnable = pendingRunnable
    if (execRunnable != null) {
      execRunnable.run()
      pendingRunnable = null
      val reporter = activity.fullyDrawnReporter
      // reportedFully is read under the reporter's lock.
      val reported = synchronized(reporter.lock) { reporter.reportedFully }
      if (reported) {
        // we're done, clean up the draw listener
        drawScheduled = false
        // Removal is posted because ViewTreeObserver rejects removing a draw listener from inside
        // onDraw.
        activity.window.decorView.post(this)
      }
    } else if (SystemClock.uptimeMillis() > deadlineMillis) {
      // clean ourselves up once the deadline has passed
      drawScheduled = false
      activity.window.decorView.post(this)
    }
  }

  override fun run() {
    activity.window.decorView.viewTreeObserver.removeOnDrawListener(this)
  }
}
