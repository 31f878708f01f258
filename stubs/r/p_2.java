// Stand-in for the obfuscated androidx.browser EngagementSignalsCallback (not served); holds what its callers give it.
package r;

public interface p_2 {
    void onGreatestScrollPercentageIncreased(int scrollPercentage, android.os.Bundle extras);
}
