package app.charging

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia

/**
 * Helpers for the Android Photo Picker.
 */
object PhotoPickerHelper {

    /**
     * Resolves a system activity that handles the `PICK_IMAGES` action, if any.
     */
    fun resolvePhotoPicker(context: Activity): ResolveInfo? {
        // MATCH_SYSTEM_ONLY means a non-system app declaring this action is never returned. Null
        // means no system picker was found.
        return context.packageManager.resolveActivity(
            Intent("androidx.activity.result.contract.action.PICK_IMAGES"),
            PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY
        )
    }

    /** Mime type for each visual media type. */
    fun mimeTypeFor(input: PickVisualMedia.VisualMediaType): String? = when (input) {
        is PickVisualMedia.ImageOnly -> "image/*"
        is PickVisualMedia.VideoOnly -> "video/*"
        is PickVisualMedia.ImageAndVideo -> null
        else -> throw NoWhenBranchMatchedException()
    }
}
