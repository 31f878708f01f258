// Stand-in for an unidentified library class (label snapshot cache) (not served); holds what its callers give it.
package labels;

public interface LabelSource {
    android.graphics.Bitmap snapshot();

    Object position();
}
