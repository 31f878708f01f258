// Stand-in for the Flutter embedding (not served by any registry here): a real binary encoder and
// decoder of Flutter's standard value types, in the layout of Flutter's standard codec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes null, Boolean, Byte/Short/Integer/Long, Float/Double, CharSequence, byte[], List and Map,
 * nested freely (Flutter's typed int/long/double arrays are left out: nothing here sends them). As
 * Dart has one int type, a Long that fits in 32 bits is written as a 32-bit int; decoding so gives
 * whole numbers as Integer when they fit in 32 bits, else Long, decimals as Double (a Float widens),
 * strings as String, lists as ArrayList, maps as HashMap. Any other value throws
 * IllegalArgumentException. A null message encodes to a null buffer and back.
 */
public class StandardMessageCodec implements MessageCodec<Object> {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 7;
    private static final byte BYTE_ARRAY = 8;
    private static final byte LIST = 12;
    private static final byte MAP = 13;

    /** Returns a direct buffer positioned at 0 holding the encoded value, or null for null. */
    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        Writer out = new Writer();
        writeValue(out, message);
        ByteBuffer bytes = out.buf;
        bytes.flip();
        ByteBuffer result = ByteBuffer.allocateDirect(bytes.remaining()).order(ByteOrder.nativeOrder());
        result.put(bytes);
        result.flip();
        return result;
    }

    /** Decodes from the buffer's position to its limit, without moving the buffer itself. */
    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Reads a slice of the message, so the caller's buffer keeps its position. Flutter's codec
        // reads the given buffer itself and leaves its position at the end.
        ByteBuffer in = message.slice().order(ByteOrder.nativeOrder());
        Object value = readValue(in);
        if (in.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    private static void writeValue(Writer out, Object value) {
        if (value == null) {
            out.room(1).put(NULL);
        } else if (value instanceof Boolean) {
            out.room(1).put((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.room(5).put(INT).putInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            long v = (Long) value;
            // Here a Long that fits in 32 bits goes out as INT, so it decodes as Integer.
            // Flutter's codec always writes a Long as a 64-bit LONG, so it comes back as Long. For
            // example, 5L gives Integer 5 here and Long 5 in Flutter.
            if (v == (int) v) {
                out.room(5).put(INT).putInt((int) v);
            } else {
                out.room(9).put(LONG).putLong(v);
            }
        } else if (value instanceof Double || value instanceof Float) {
            out.room(1).put(DOUBLE);
            out.align(8);
            out.room(8).putDouble(((Number) value).doubleValue());
        } else if (value instanceof CharSequence) {
            byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
            out.room(1).put(STRING);
            writeSize(out, bytes.length);
            out.room(bytes.length).put(bytes);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            out.room(1).put(BYTE_ARRAY);
            writeSize(out, bytes.length);
            out.room(bytes.length).put(bytes);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.room(1).put(LIST);
            writeSize(out, list.size());
            for (Object item : list) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.room(1).put(MAP);
            writeSize(out, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            // A BigInteger ends up here and throws. Flutter's codec instead writes a BigInteger as
            // a hexadecimal string under its own type code.
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    private static void writeSize(Writer out, int size) {
        if (size < 254) {
            out.room(1).put((byte) size);
        } else if (size <= 0xffff) {
            out.room(3).put((byte) 254).putChar((char) size);
        } else {
            out.room(5).put((byte) 255).putInt(size);
        }
    }

    private static Object readValue(ByteBuffer in) {
        if (!in.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = in.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case DOUBLE:
                align(in, 8);
                return in.getDouble();
            case STRING: {
                byte[] bytes = new byte[readSize(in)];
                in.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case BYTE_ARRAY: {
                byte[] bytes = new byte[readSize(in)];
                in.get(bytes);
                return bytes;
            }
            case LIST: {
                int size = readSize(in);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case MAP: {
                int size = readSize(in);
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    Object key = readValue(in);
                    map.put(key, readValue(in));
                }
                return map;
            }
            // Type codes left out here, such as Flutter's big-integer and typed-array codes, count
            // as corruption. Flutter's codec decodes them.
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static int readSize(ByteBuffer in) {
        int first = in.get() & 0xff;
        if (first < 254) {
            return first;
        }
        return first == 254 ? in.getChar() : in.getInt();
    }

    private static void align(ByteBuffer in, int alignment) {
        int mod = in.position() % alignment;
        if (mod != 0) {
            in.position(in.position() + alignment - mod);
        }
    }

    /** A growable native-order byte buffer; its position is the encoded size. */
    private static final class Writer {
        ByteBuffer buf = ByteBuffer.allocate(64).order(ByteOrder.nativeOrder());

        ByteBuffer room(int bytes) {
            if (buf.remaining() < bytes) {
                int capacity = Math.max(buf.capacity() * 2, buf.position() + bytes);
                ByteBuffer bigger = ByteBuffer.allocate(capacity).order(ByteOrder.nativeOrder());
                buf.flip();
                bigger.put(buf);
                buf = bigger;
            }
            return buf;
        }

        void align(int alignment) {
            while (buf.position() % alignment != 0) {
                room(1).put((byte) 0);
            }
        }
    }
}
