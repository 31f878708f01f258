/*
 * Wraps single Android framework calls behind plain functions: back-callback registration on an
 * OnBackInvokedDispatcher, accessibility node queries, typed Bundle parcelable reads, and a
 * camera's recommended ten-bit dynamic range profile.
 */
package app.ui

import android.app.Activity
import android.hardware.camera2.CameraCharacteristics
import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import camerainfo.CharacteristicsHolder
import capture.RangeProfile
import ranges.ProfileTable
import results.ParcelableRequest

object ApiCompat {
  fun getBackDispatcher(activity: Activity): OnBackInvokedDispatcher = activity.onBackInvokedDispatcher

  /**
   * Both arguments are typed Any and cast here, so a value of the wrong type throws
   * ClassCastException. Callbacks are registered at default priority.
   */
  fun registerBackCallback(
    dispatcher: Any,
    callback: Any,
  ) {
    (dispatcher as OnBackInvokedDispatcher).registerOnBackInvokedCallback(
      OnBackInvokedDispatcher.PRIORITY_DEFAULT,
      callback as OnBackInvokedCallback,
    )
  }

  fun unregisterBackCallback(
    dispatcher: Any,
    callback: Any,
  ) {
    (dispatcher as OnBackInvokedDispatcher).unregisterOnBackInvokedCallback(callback as OnBackInvokedCallback)
  }

  fun isNodeTextSelectable(node: AccessibilityNodeInfo): Boolean = node.isTextSelectable

  fun getNodeUniqueId(node: AccessibilityNodeInfo): String? = node.uniqueId

  fun getParcelableCompat(
    bundle: Bundle,
    key: String,
  ): Any? = bundle.getParcelable(key, ParcelableRequest::class.java)

  /**
   * Returns null when the characteristic is absent; otherwise the code is mapped through
   * ProfileTable.byCode, which may also yield null.
   */
  fun getDynamicRangeProfile(characteristics: CharacteristicsHolder): RangeProfile? {
    val profile = characteristics.get(CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE)
    return profile?.let { ProfileTable.byCode.get(it) }
  }
}
