// Stand-in for an unidentified obfuscated library class (view refresh) (not served); holds what its callers give it.
package ui;

public class ViewRefresher {
    public int refreshCount;

    public static void refresh(ViewRefresher refresher) {
        refresher.refreshCount++;
    }
}
