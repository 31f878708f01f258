package app.ui

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.M_2
import androidx.lifecycle.V_2
import app.dispatch.DispatchRunnable

/**
 * kind selects the action: 0 reports fully drawn, 1 builds a RouteSegment, 2 builds a V_2, and
 * any other value builds a LifecycleCallback.
 */
class ActivityCallbackFactory(
  val activity: M_2,
  val kind: Int,
) : () -> Any? {
  override fun invoke(): Any? =
    when (kind) {
      0 -> {
        activity.reportFullyDrawn()
        Unit
      }

      1 -> RouteSegment.fromActivity(activity)

      2 -> V_2(activity.application, activity, activity.intent?.extras)

      else -> {
        val cb = LifecycleCallback(RouteStore(activity, 1))
        // Below API 33 the callback is returned without an observer being registered.
        if (Build.VERSION.SDK_INT >= 33) {
          // Off the main thread the registration is posted to the main looper.
          if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post(DispatchRunnable(6, activity, cb))
          } else {
            activity.lifecycle.a(
              CallbackLifecycleObserver(0, cb, activity),
            )
          }
        }
        cb
      }
    }
}
