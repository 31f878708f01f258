// Stand-in for an obfuscated datatransport LogResponse (the served transport-backend-cct has other member names); called members only.
package r3;

import java.io.Reader;

public class m_2 {

    public long a;

    /** LogResponse.fromJson: the JSON reader is not served here. */
    public static m_2 a(Reader reader) {
        throw new UnsupportedOperationException("datatransport LogResponse is not served");
    }
}
