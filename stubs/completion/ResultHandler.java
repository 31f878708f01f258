// Stand-in for the firebase_core Flutter plugin Pigeon result (not served) (not served); holds what its callers give it.
package completion;

public interface ResultHandler {
    void onSuccess(Object result);

    void onError(Throwable error);
}
