// Stand-in for an obfuscated class of the geolocator Flutter plugin (not served); the result callback, called members only.
package V5;

public interface n_2 {

    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
