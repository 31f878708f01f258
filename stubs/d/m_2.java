// Stand-in for the obfuscated androidx.activity ComponentActivity result registry (a = request code to key, d = launched keys, e = key to callback, f = parsed pending results, g = pending results) (not served); holds what its callers give it.
package d;

public class m_2 extends androidx.activity.result.ActivityResultRegistry {
    public java.util.Map<Integer, String> a = new java.util.HashMap<>();
    public java.util.List<String> d = new java.util.ArrayList<>();
    public java.util.Map<String, Object> e = new java.util.HashMap<>();
    public java.util.Map<String, Object> f = new java.util.HashMap<>();
    public android.os.Bundle g = new android.os.Bundle();
    public final java.util.List<Object> launched = new java.util.ArrayList<>();

    /**
     * Only records the input, while ComponentActivity's registry starts the activity or delivers a
     * synchronous result.
     */
    @Override
    public <I, O> void onLaunch(int requestCode, androidx.activity.result.contract.ActivityResultContract<I, O> contract, I input, androidx.core.app.ActivityOptionsCompat options) {
        launched.add(input);
    }
}
