// Stand-in for an obfuscated media3 ParsableByteArray (the served media3 has other member names); passed through as it is.
package K0;

public class u_2 {
}
