/*
 * Turns a Flutter method-channel reply into an action. With kind 0, any reply just counts down a
 * latch so a waiting thread can go on. Any other kind completes a PendingResult with a
 * ZipItemOperation.
 */
package archive.plugin

import android.util.Log
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import operation.ZipItemOperation
import pending.PendingResult

class ChannelResultHandler(
  val kind: Int,
  val target: Any,
) : MethodChannel.Result {
  override fun error(
    errorCode: String,
    errorMessage: String?,
    errorDetails: Any?,
  ) {
    when (kind) {
      0 -> (target as CountDownLatch).countDown()
      else -> {
        Log.e("FlutterArchivePlugin", "invokeMethod - error: $errorMessage")
        (target as PendingResult).complete(ZipItemOperation.INCLUDE_ITEM)
      }
    }
  }

  override fun notImplemented() {
    when (kind) {
      0 -> (target as CountDownLatch).countDown()
      else -> {
        Log.e("FlutterArchivePlugin", "invokeMethod - notImplemented")
        (target as PendingResult).complete(ZipItemOperation.INCLUDE_ITEM)
      }
    }
  }

  override fun success(result: Any?) {
    when (kind) {
      0 -> (target as CountDownLatch).countDown()
      else -> {
        Log.i("FlutterArchivePlugin", "invokeMethod - success: $result")

        val operation = target as PendingResult

        // Only the exact strings "cancel" and "skipItem" change the outcome; null or any other
        // reply includes the item.
        if (result == "cancel") {
          operation.complete(ZipItemOperation.CANCEL)
        } else if (result == "skipItem") {
          operation.complete(ZipItemOperation.SKIP_ITEM)
        } else {
          operation.complete(ZipItemOperation.INCLUDE_ITEM)
        }
      }
    }
  }
}
