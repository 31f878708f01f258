// Stand-in for the Flutter embedding (not served by any registry here): the engine's messenger and
// the "Dart side" that tests and the example host play: it calls channel methods, listens to event
// channels and records what Java sends back. It runs no Dart code.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Messages from Dart reach the Java handlers on the main looper, posted as Flutter does (under
 * Robolectric's paused looper, run them with shadowOf(getMainLooper()).idle()). Replies and events
 * may come from any thread. Message format: see MethodChannel and EventChannel.
 */
public class DartExecutor implements BinaryMessenger {

    private static final String TAG = "DartExecutor";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    // ---------------- Java side ----------------

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /** A message on a channel Dart listens to is an event; anything else finds no Dart handler. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        Stream stream = streams.get(channel);
        if (stream != null) {
            stream.receive(message);
        }
        // The callback is answered at once on the sending thread, always with null, even for an
        // event a stream records; Flutter answers later on the main thread with whatever Dart
        // replies.
        if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // ---------------- Dart side ----------------

    /**
     * Sends the call [method, arguments] on the channel; the handler registered for it when the main
     * looper delivers the call answers it. Without a handler the reply is not implemented.
     */
    public DartReply invokeMethod(String channel, String method, Object arguments) {
        DartReply reply = new DartReply(channel, method);
        ByteBuffer message = StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(method, arguments));
        mainHandler.post(() -> deliver(channel, message, reply));
        return reply;
    }

    /** As listen(channel, arguments, null). */
    public List<Object> listen(String channel, Object arguments) {
        return listen(channel, arguments, null);
    }

    /**
     * Starts listening to an event channel: sends the call "listen" with the arguments. Returns the
     * live, thread-safe list of events; each is also passed to onEvent (if not null) on the thread
     * that sent it. A success event is recorded as its decoded value; an error as a DartEvent of kind
     * ERROR, the end of the stream as one of kind END_OF_STREAM. A listen call that is not answered
     * with success (Dart only reports it) adds a DartEvent of kind LISTEN_FAILED, with code
     * "notImplemented" when no handler answered. A new listen on the channel replaces the old one.
     */
    public List<Object> listen(String channel, Object arguments, Consumer<Object> onEvent) {
        Stream stream = new Stream(arguments, onEvent);
        streams.put(channel, stream);
        invokeMethod(channel, "listen", arguments).setListener(reply -> {
            if (reply.isError()) {
                stream.record(new DartEvent(DartEvent.Kind.LISTEN_FAILED, reply.getErrorCode(),
                        reply.getErrorMessage(), reply.getErrorDetails()));
            } else if (reply.isNotImplemented()) {
                stream.record(new DartEvent(DartEvent.Kind.LISTEN_FAILED, "notImplemented",
                        "No handler on " + channel, null));
            }
        });
        return stream.events;
    }

    /** Stops recording events of the channel and sends the call "cancel" with the listen arguments. */
    public DartReply cancel(String channel) {
        Stream stream = streams.remove(channel);
        return invokeMethod(channel, "cancel", stream == null ? null : stream.arguments);
    }

    private void deliver(String channel, ByteBuffer message, DartReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.complete(null);
            return;
        }
        AtomicBoolean replied = new AtomicBoolean();
        try {
            handler.onMessage(message, buffer -> {
                if (replied.getAndSet(true)) {
                    throw new IllegalStateException("Reply already submitted");
                }
                reply.complete(buffer);
            });
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception in binary message listener", e);
            if (!replied.getAndSet(true)) {
                reply.complete(null);
            }
        }
    }

    private static final class Stream {
        final Object arguments;
        final Consumer<Object> onEvent;
        final List<Object> events = new CopyOnWriteArrayList<>();

        Stream(Object arguments, Consumer<Object> onEvent) {
            this.arguments = arguments;
            this.onEvent = onEvent;
        }

        void receive(ByteBuffer message) {
            List<?> envelope = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message);
            if (envelope == null) {
                record(new DartEvent(DartEvent.Kind.END_OF_STREAM, null, null, null));
            } else if (envelope.size() == 1) {
                record(envelope.get(0));
            } else {
                record(new DartEvent(DartEvent.Kind.ERROR, (String) envelope.get(0),
                        (String) envelope.get(1), envelope.get(2)));
            }
        }

        void record(Object event) {
            events.add(event);
            if (onEvent != null) {
                onEvent.accept(event);
            }
        }
    }
}
