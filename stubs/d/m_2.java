// Stand-in for the obfuscated androidx.activity ComponentActivity result registry (a = request code to key, d = launched keys, e = key to callback, f = parsed pending results, g = pending results) (not served); holds what its callers give it.
package d;

public class m_2 {
    public java.util.Map<Integer, String> a = new java.util.HashMap<>();
    public java.util.List<String> d = new java.util.ArrayList<>();
    public java.util.Map<String, Object> e = new java.util.HashMap<>();
    public java.util.Map<String, Object> f = new java.util.HashMap<>();
    public android.os.Bundle g = new android.os.Bundle();
}
