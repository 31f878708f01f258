// Stand-in for an obfuscated class of unidentified library code (not served); passed through as it is.
package D4;

public class b_2 {
}
