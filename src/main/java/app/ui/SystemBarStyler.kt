/*
 * Base styler that lays the window out edge to edge with transparent system bars, and sets light
 * or dark bars through an insets controller chosen by API level. setupWindow does nothing here.
 */
package app.ui

import android.os.Build
import android.view.View
import android.view.Window
import androidx.activity.SystemBarStyle
import androidx.core.view.WindowCompat
import app.charging.InsetsController
import app.insets.Api30InsetsController
import app.insets.Api35InsetsController
import app.insets.LegacyInsetsController

open class SystemBarStyler {
  open fun setupWindow(window: Window) {}

  open fun applyBarStyles(
    statusBarStyle: SystemBarStyle,
    navigationBarStyle: SystemBarStyle,
    window: Window,
    view: View,
    statusDark: Boolean,
    navigationDark: Boolean,
  ) {
    // Passing false lets content draw behind the system bars, which the transparent colours below
    // leave visible.
    WindowCompat.setDecorFitsSystemWindows(window, false)

    // Make the status and navigation bars fully transparent.
    window.statusBarColor = 0
    window.navigationBarColor = 0

    // API 35 and up, API 30 to 34, and anything below 30 each get their own controller.
    val controller: InsetsController =
      when {
        Build.VERSION.SDK_INT >= 35 ->
          Api35InsetsController(
            window,
          )
        Build.VERSION.SDK_INT >= 30 ->
          Api30InsetsController(
            window,
          )
        else ->
          LegacyInsetsController(
            window,
          )
      }

    controller.setStatusBarsLight(!statusDark)
    controller.setNavigationBarsLight(!navigationDark)
  }
}
