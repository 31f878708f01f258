// Stand-in for an obfuscated androidx.lifecycle class (LiveData observer) (not served); holds what its callers give it.
package androidx.lifecycle;

public interface F_2 {
}
