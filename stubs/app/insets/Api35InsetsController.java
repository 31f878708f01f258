// Stand-in for an androidx.core WindowInsetsControllerCompat implementation under the name app/ui uses (private in the served AAR); (API 35); the served WindowInsetsControllerCompat does the work for every API level, as in Api30InsetsController.
package app.insets;

import android.view.Window;

public class Api35InsetsController extends Api30InsetsController {

    public Api35InsetsController(Window window) {
        super(window);
    }
}
