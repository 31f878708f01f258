// Stand-in for the Flutter embedding (not served by any registry here): the Dart side's holder of
// the reply to one method call it sent; the reply may arrive on any thread.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.StandardMessageCodec;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.function.Consumer;

/**
 * Pending until the Java handler replies. A null reply buffer (no handler, or notImplemented()) is
 * "not implemented", Flutter's MissingPluginException; [value] is a success, [code, message, details]
 * an error.
 */
public final class DartReply {

    private final String channel;
    private final String method;
    private boolean done;
    private boolean success;
    private boolean error;
    private Object result;
    private String errorCode;
    private String errorMessage;
    private Object errorDetails;
    private Consumer<DartReply> listener;

    DartReply(String channel, String method) {
        this.channel = channel;
        this.method = method;
    }

    void complete(ByteBuffer reply) {
        List<?> envelope = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(reply);
        Consumer<DartReply> toCall;
        synchronized (this) {
            done = true;
            if (envelope != null && envelope.size() == 1) {
                success = true;
                result = envelope.get(0);
            } else if (envelope != null) {
                error = true;
                errorCode = (String) envelope.get(0);
                errorMessage = (String) envelope.get(1);
                errorDetails = envelope.get(2);
            }
            toCall = listener;
        }
        if (toCall != null) {
            toCall.accept(this);
        }
    }

    /** The listener is called once with this reply when it arrives, at once if it already has. */
    public void setListener(Consumer<DartReply> listener) {
        boolean callNow;
        synchronized (this) {
            this.listener = listener;
            callNow = done;
        }
        if (callNow && listener != null) {
            listener.accept(this);
        }
    }

    public String getChannel() {
        return channel;
    }

    public String getMethod() {
        return method;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized boolean isSuccess() {
        return success;
    }

    public synchronized boolean isError() {
        return error;
    }

    public synchronized boolean isNotImplemented() {
        return done && !success && !error;
    }

    /** The decoded success value (null while pending or when the reply is not a success). */
    public synchronized Object getResult() {
        return result;
    }

    public synchronized String getErrorCode() {
        return errorCode;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    public synchronized Object getErrorDetails() {
        return errorDetails;
    }

    /** e.g. "flutter_map_plugin.getZoom -> success: 10.0". */
    @Override
    public synchronized String toString() {
        String call = channel + "." + method + " -> ";
        if (!done) {
            return call + "pending";
        }
        if (success) {
            return call + "success: " + result;
        }
        if (error) {
            return call + "error " + errorCode + ": " + errorMessage + (errorDetails == null ? "" : " (" + errorDetails + ")");
        }
        return call + "not implemented";
    }
}
