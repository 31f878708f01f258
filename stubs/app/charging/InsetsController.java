// Stand-in for an androidx.core WindowInsetsControllerCompat implementation under the name app/ui uses (private in the served AAR); called members only.
package app.charging;

public interface InsetsController {

    void setStatusBarsLight(boolean light);

    void setNavigationBarsLight(boolean light);
}
