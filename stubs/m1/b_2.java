// Stand-in for an obfuscated media3 CeaUtil (the served media3 has other member names); called members only; nothing is decoded here.
package m1;

public final class b_2 {

    public static void f(long timeUs, K0.u_2 data, Object[] outputs) {
    }

    public static void g(long timeUs, K0.u_2 data, Object[] outputs) {
    }
}
