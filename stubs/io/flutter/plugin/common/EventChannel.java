// Stand-in for the Flutter embedding (not served by any registry here): a named event stream that
// Dart listens to and cancels; the handler pushes events through an EventSink.
package io.flutter.plugin.common;

import android.util.Log;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Dart sends the method calls "listen" and "cancel" (format of MethodChannel) on the channel. Events
 * go to Dart on the same channel name: a success event as [event], an error as
 * [code, message, details], the end of the stream as a null buffer.
 */
public class EventChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the stream handler; null removes it, so listen and cancel are then not implemented. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamHandler(handler));
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final class IncomingStreamHandler implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private final AtomicReference<EventSink> activeSink = new AtomicReference<>();

        IncomingStreamHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            MethodCall call = MethodChannel.decodeCall(message);
            if ("listen".equals(call.method)) {
                onListen(call.arguments, reply);
            } else if ("cancel".equals(call.method)) {
                onCancel(call.arguments, reply);
            } else {
                reply.reply(null);
            }
        }

        private void onListen(Object arguments, BinaryMessenger.BinaryReply reply) {
            EventSink sink = new Sink();
            if (activeSink.getAndSet(sink) != null) {
                // A new listen closes the stream that was open.
                try {
                    handler.onCancel(null);
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + name, "Failed to close existing event stream", e);
                }
            }
            try {
                handler.onListen(arguments, sink);
                reply.reply(MethodChannel.successReply(null));
            } catch (RuntimeException e) {
                activeSink.set(null);
                Log.e("EventChannel#" + name, "Failed to open event stream", e);
                reply.reply(MethodChannel.errorReply("error", e.getMessage(), null));
            }
        }

        private void onCancel(Object arguments, BinaryMessenger.BinaryReply reply) {
            if (activeSink.getAndSet(null) == null) {
                reply.reply(MethodChannel.errorReply("error", "No active stream to cancel", null));
                return;
            }
            try {
                handler.onCancel(arguments);
                reply.reply(MethodChannel.successReply(null));
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + name, "Failed to close event stream", e);
                reply.reply(MethodChannel.errorReply("error", e.getMessage(), null));
            }
        }

        /** Sends to Dart while it is the open stream's sink and has not ended. */
        private final class Sink implements EventSink {
            private final AtomicBoolean ended = new AtomicBoolean();

            @Override
            public void success(Object event) {
                if (!ended.get() && activeSink.get() == this) {
                    messenger.send(name, MethodChannel.successReply(event));
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                if (!ended.get() && activeSink.get() == this) {
                    messenger.send(name, MethodChannel.errorReply(errorCode, errorMessage, errorDetails));
                }
            }

            @Override
            public void endOfStream() {
                if (!ended.getAndSet(true) && activeSink.get() == this) {
                    messenger.send(name, null);
                }
            }
        }
    }
}
