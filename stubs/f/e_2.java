// Stand-in for the obfuscated androidx.activity ActivityResultRegistry.CallbackAndContract (a = callback) (not served); holds what its callers give it.
package f;

public class e_2 {
    public Object a;
    public Object b;

    public e_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
