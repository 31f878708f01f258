// Stand-in for an obfuscated datatransport CctTransportBackend.HttpResponse (the served transport-backend-cct has other member names); holds what its constructor is given.
package I;

import java.net.URL;

public class I_2 {

    public final int a;
    public final URL b;
    public final long c;

    public I_2(int code, URL redirectUrl, long nextRequestMillis) {
        this.a = code;
        this.b = redirectUrl;
        this.c = nextRequestMillis;
    }
}
