/*
 * Overrides only window setup, passing the window's layout attributes to
 * WindowHelpers.adjustAttributes; bar styling is inherited unchanged.
 */
package app.ui

import android.view.Window
import windowing.WindowHelpers

open class LegacySystemBarStyler : SystemBarStyler() {
  override fun setupWindow(window: Window) {
    WindowHelpers.adjustAttributes(window.attributes)
  }
}
