// Stand-in for an obfuscated firebase-encoders-json JsonValueObjectEncoderContext (the served one has other member names); holds the writer and settings it is given; it encodes nothing itself.
package N4;

import java.io.Writer;
import java.util.Map;

public class e_2 {

    public final Writer b;
    public final Map<?, ?> objectEncoders;
    public final Map<?, ?> valueEncoders;
    public final Object fallbackEncoder;
    public final boolean ignoreNullValues;

    public e_2(Writer writer, Map<?, ?> objectEncoders, Map<?, ?> valueEncoders, Object fallbackEncoder, boolean ignoreNullValues) {
        this.b = writer;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    public e_2 e(Object value) {
        return this;
    }

    public void g() {
    }
}
