// Stand-in for an androidx.activity internal EdgeToEdgeApi28 helper under the name app/ui uses (not reachable in the served AAR); lets the window draw into the display cutout, as that helper does.
package windowing;

import android.view.WindowManager;

public final class WindowHelpers {

    public static void adjustAttributes(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
