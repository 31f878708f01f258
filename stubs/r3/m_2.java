// Stand-in for an obfuscated datatransport LogResponse (the served transport-backend-cct has other member names); reads the wait before the next request (a) from the JSON reply.
package r3;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Reader;

public class m_2 {

    public long a;

    /** LogResponse.fromJson: nextRequestWaitMillis, 0 when the reply has none. */
    public static m_2 a(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[1024];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.append(buffer, 0, n);
        }
        m_2 response = new m_2();
        try {
            response.a = new JSONObject(text.toString()).optLong("nextRequestWaitMillis", 0L);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return response;
    }
}
