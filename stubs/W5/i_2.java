// Stand-in for an obfuscated datatransport CctTransportBackend.HttpRequest (the served transport-backend-cct has other member names); holds the url (b), api key (c) and request (d) its owner gives it.
package W5;

import java.net.URL;

public class i_2 {

    public URL b;
    public String c;
    public Object d;
}
