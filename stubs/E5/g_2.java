// Stand-in for an obfuscated class of unidentified library code (not served); called members only.
package E5;

public interface g_2 {

    Object invoke(Object value);
}
