// Stand-in for an obfuscated androidx.core ResourcesCompat.FontCallback (not served); holds what its callers give it.
package fonts;

public interface FontCallback {
    void onTypefaceLoaded(android.graphics.Typeface typeface);
}
