// Stand-in for the Flutter embedding (not served by any registry here): turns values into the bytes
// that cross a BinaryMessenger and back.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {

    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
