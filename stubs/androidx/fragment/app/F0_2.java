// Stand-in for an obfuscated androidx.fragment internal class (SpecialEffectsController.Operation) (not served); holds what its callers give it.
package androidx.fragment.app;

public class F0_2 {
    public Fragment c;

    public interface Fragment {
        Object getEnterTransitionCallback();
    }
}
