// Stand-in for an obfuscated androidx.fragment internal class (DefaultSpecialEffectsController transition info) (not served); holds what its callers give it.
package androidx.fragment.app;

public class e_2 {
    public Operation c;

    public static class Operation {
        public Controller a;
    }

    public interface Controller {
        void c(e_2 info);
    }
}
