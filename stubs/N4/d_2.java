// Stand-in for an obfuscated firebase-encoders-json JsonDataEncoderBuilder (the served one has other member names); holds the encoder settings its owner gives it.
package N4;

import java.util.Map;

public class d_2 {

    public Map<?, ?> a;
    public Map<?, ?> b;
    public Object c;
    public boolean d;
}
