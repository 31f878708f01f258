// Stand-in for the firebase_core Flutter plugin (not served) (not served); holds what its callers give it.
package firebasecore;

public class CorePlugin {
    public static Object toOptionsMessage(Object options) {
        return options;
    }
}
