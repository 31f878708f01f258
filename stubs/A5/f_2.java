// Stand-in for an obfuscated class of the geolocator Flutter plugin (not served); holds the result its owner gives it.
package A5;

public class f_2 {

    public Object b;
}
