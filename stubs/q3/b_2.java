// Stand-in for an obfuscated datatransport CctTransportBackend (the served transport-backend-cct has other member names); holds the encoder (a) and read timeout (g) its owner gives it.
package q3;

public class b_2 {

    public Encoder a;
    public int g;

    public static class Encoder {
        public Object b;
    }
}
