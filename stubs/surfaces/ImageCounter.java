// Stand-in for an obfuscated Flutter engine image-reader surface producer counter (not served); holds what its callers give it.
package surfaces;

public class ImageCounter {
    public int pendingCount;
}
