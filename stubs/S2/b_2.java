// Stand-in for an obfuscated class of the geolocator Flutter plugin (not served); the error codes the callers name.
package S2;

public enum b_2 {
    locationServicesDisabled,
    errorWhileAcquiringPosition;

    /** The description; this stand-in has no texts of its own and gives the code's name. */
    public String a() {
        return name();
    }
}
