// Stand-in for an obfuscated firebase-encoders-json JsonValueObjectEncoderContext (the served one has other member names); writes a value as JSON to the writer it is given: maps and objects (their public fields) as JSON objects, collections and arrays as arrays, bytes as Base64.
package N4;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class e_2 {

    public final Writer b;
    /**
     * The three encoder fields are kept here but never read: every value goes through the fixed
     * cases in e.
     */
    public final Map<?, ?> objectEncoders;
    public final Map<?, ?> valueEncoders;
    public final Object fallbackEncoder;
    public final boolean ignoreNullValues;
    private final JsonWriter json;

    public e_2(Writer writer, Map<?, ?> objectEncoders, Map<?, ?> valueEncoders, Object fallbackEncoder, boolean ignoreNullValues) {
        this.b = writer;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
        this.json = new JsonWriter(writer);
        json.setLenient(true);
    }

    public e_2 e(Object value) throws IOException {
        if (value == null) {
            json.nullValue();
        } else if (value instanceof Boolean) {
            json.value((Boolean) value);
        } else if (value instanceof Number) {
            json.value((Number) value);
        } else if (value instanceof CharSequence || value instanceof Enum || value instanceof Character) {
            json.value(value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        } else if (value instanceof byte[]) {
            json.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        } else if (value instanceof Map) {
            json.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key is turned into text with String.valueOf, where the library accepts only
                // String keys in maps and throws an EncodingException for others.
                field(String.valueOf(entry.getKey()), entry.getValue());
            }
            json.endObject();
        } else if (value instanceof Iterable) {
            json.beginArray();
            for (Object item : (Iterable<?>) value) {
                e(item);
            }
            json.endArray();
        } else if (value.getClass().isArray()) {
            json.beginArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                e(Array.get(value, i));
            }
            json.endArray();
        } else {
            // An object of no case above is written from its public instance fields. The library
            // instead encodes it with the object or value encoder registered for its class, or
            // else with the fallback encoder, which by default throws an EncodingException.
            json.beginObject();
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    try {
                        field(f.getName(), f.get(value));
                    } catch (IllegalAccessException ex) {
                        throw new L4.b_2("Couldn't read " + f.getName());
                    }
                }
            }
            json.endObject();
        }
        return this;
    }

    private void field(String name, Object value) throws IOException {
        if (value == null && ignoreNullValues) {
            return;
        }
        json.name(name);
        e(value);
    }

    /** Ends the JSON text and flushes it to the writer. */
    public void g() throws IOException {
        json.flush();
    }
}
