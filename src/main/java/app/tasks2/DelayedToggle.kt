/*
 * Holds enabled and active flags and, for types 0 and 1, schedules show or hide work on a handler
 * bound to the given looper. The first constructor builds that handler plus one on the main
 * looper, with a helper chosen by type; the second builds type 2 from a context, a view string and
 * a callback, with no handlers. When both flags passed to a schedule call are true, the toggle
 * runnable is posted at once; otherwise a check runnable is posted along with a one-second timeout
 * on the main handler.
 */
package app.tasks2

import app.callback.ToggleCallback
import app.helpers.ConfigurationHandler
import app.helpers.HotelCollectionFactory
import android.content.Context
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

class DelayedToggle {
    @JvmField var enabled: Boolean = false
    @JvmField var active: Boolean = false
    @JvmField val helper: Any
    @JvmField val handler: Any
    @JvmField val mainHandler: Any
    /**
     * Picks the helper at construction and the branch in setEnabled; 2 marks the handler-less
     * form.
     */
    @JvmField val type: Int

    constructor(context: Context, looper: Looper, handlerFactory: HandlerFactory, type: Int) {
        this.type = type
        when (type) {
            1 -> {
                val appContext = context.applicationContext
                // Type 1 gets a HotelCollectionFactory and every other type a
                // ConfigurationHandler, both built from the application context.
                helper = HotelCollectionFactory(3, appContext)
                handler = handlerFactory.create(looper, null)
                mainHandler = handlerFactory.create(Looper.getMainLooper(), null)
            }
            else -> {
                val appContext = context.applicationContext
                helper = ConfigurationHandler(appContext, 3)
                handler = handlerFactory.create(looper, null)
                mainHandler = handlerFactory.create(Looper.getMainLooper(), null)
            }
        }
    }

    constructor(context: Context, targetView: String, onToggleSuccess: ToggleCallback, initialActive: Boolean, initialEnabled: Boolean) {
        type = 2
        helper = context
        handler = targetView
        mainHandler = onToggleSuccess
        active = initialActive
        enabled = initialEnabled
    }

    fun scheduleShow(enableNow: Boolean, isReady: Boolean) {
        val shouldNotify = enableNow && isReady
        val handlerHelper = handler as HandlerHelper
        if (shouldNotify) {
            handlerHelper.post(ToggleRunnable(this, enableNow, isReady, 0))
        } else {
            // The same AtomicBoolean, starting true, goes to both the timeout and the check
            // runnable, linking the two posts.
            val isTaskActive = AtomicBoolean(true)
            val mainHandlerHelper = mainHandler as HandlerHelper
            val timeoutRunnable = TimeoutRunnable(2, this, isTaskActive)
            // Example: scheduleShow(true, false) skips the direct post, queues TimeoutRunnable
            // kind 2 for 1000 ms on the main looper and then posts the check runnable.
            mainHandlerHelper.handler.postDelayed(timeoutRunnable, 1000L)
            handlerHelper.post(ToggleCheckRunnable(this, isTaskActive, enableNow, isReady, 0))
        }
    }

    fun scheduleHide(enableNow: Boolean, isReady: Boolean) {
        val shouldNotify = enableNow && isReady
        val handlerHelper = handler as HandlerHelper
        if (shouldNotify) {
            // The last argument, 1 here and 0 in scheduleShow, together with timeout kind 4
            // instead of 2, is all that separates hide from show.
            handlerHelper.post(ToggleRunnable(this, enableNow, isReady, 1))
        } else {
            val isTaskActive = AtomicBoolean(true)
            val mainHandlerHelper = mainHandler as HandlerHelper
            val timeoutRunnable = TimeoutRunnable(4, this, isTaskActive)
            mainHandlerHelper.handler.postDelayed(timeoutRunnable, 1000L)
            handlerHelper.post(ToggleCheckRunnable(this, isTaskActive, enableNow, isReady, 1))
        }
    }

    /**
     * Type 0 schedules a show and other types schedule a hide. This only happens on a real change
     * while active, and isEnabled is passed as isReady, so disabling takes the timeout path. Type 2,
     * from the second constructor, has no handlers and only keeps the flag.
     */
    fun setEnabled(isEnabled: Boolean) {
        when (type) {
            2 -> enabled = isEnabled
            0 -> {
                if (enabled != isEnabled) {
                    enabled = isEnabled
                    if (active) {
                        scheduleShow(true, isEnabled)
                    }
                }
            }
            else -> {
                if (enabled != isEnabled) {
                    enabled = isEnabled
                    if (active) {
                        scheduleHide(true, isEnabled)
                    }
                }
            }
        }
    }
}
