// Stand-in for an androidx.core WindowInsetsControllerCompat implementation under the name app/ui uses (private in the served AAR); (API below 30); the served WindowInsetsControllerCompat does the work for every API level, as in Api30InsetsController.
package app.insets;

import android.view.Window;

public class LegacyInsetsController extends Api30InsetsController {

    public LegacyInsetsController(Window window) {
        super(window);
    }
}
