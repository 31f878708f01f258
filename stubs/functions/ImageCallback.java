// Stand-in for an unidentified image callback (not served); holds what its callers give it.
package functions;

public interface ImageCallback {
    void invoke(com.yandex.runtime.image.ImageProvider image);
}
