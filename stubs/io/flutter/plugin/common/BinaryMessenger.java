// Stand-in for the Flutter embedding (not served by any registry here): the byte channel between
// Java and the Dart side. DartExecutor is the only implementation.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Lacks Flutter's task-queue overloads, so every handler runs on the main looper.
 */
public interface BinaryMessenger {

    /** Sends a message to the Dart side with no reply expected. */
    void send(String channel, ByteBuffer message);

    /** Sends a message to the Dart side; the callback, if any, gets the Dart reply (null when unhandled). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Registers the handler for messages from Dart on the channel; null unregisters it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        /** Called on the main looper; the reply must be given exactly once, on any thread. */
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        /** A null reply means the message was not handled. */
        void reply(ByteBuffer reply);
    }
}
