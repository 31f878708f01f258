// Stand-in for an obfuscated androidx.fragment internal class (SpecialEffectsController operation flag holder) (not served); holds what its callers give it.
package androidx.fragment.app;

public class n_2 {
    public boolean o;
}
