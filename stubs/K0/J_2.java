// Stand-in for an obfuscated media3 Util (the served media3 has other member names); called members only.
package K0;

public final class J_2 {

    /** Util.constrainValue: value kept within [min, max]. */
    public static long k(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
