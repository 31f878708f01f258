// Stand-in for the flutter_image_compress Flutter plugin (not served) (its debug switch) (not served); holds what its callers give it.
package debug;

public class DebugFlags {
    public static boolean verbose;
}
