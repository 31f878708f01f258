// Stand-in for an androidx.core WindowInsetsControllerCompat implementation under the name app/ui uses (private in the served AAR); (API 30); passes the light-bar flags on to the served WindowInsetsControllerCompat of the window.
package app.insets;

import android.view.Window;
import androidx.core.view.WindowInsetsControllerCompat;
import app.charging.InsetsController;

public class Api30InsetsController implements InsetsController {

    private final WindowInsetsControllerCompat controller;

    public Api30InsetsController(Window window) {
        this.controller = new WindowInsetsControllerCompat(window, window.getDecorView());
    }

    @Override
    public void setStatusBarsLight(boolean light) {
        controller.setAppearanceLightStatusBars(light);
    }

    @Override
    public void setNavigationBarsLight(boolean light) {
        controller.setAppearanceLightNavigationBars(light);
    }
}
