// Stand-in for an obfuscated androidx.activity result holder (its value) (not served); holds what its callers give it.
package app.results;

public class ActivityResultHolder {
    public Object value;

    public ActivityResultHolder(Object value) {
        this.value = value;
    }
}
