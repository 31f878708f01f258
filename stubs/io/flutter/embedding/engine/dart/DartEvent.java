// Stand-in for the Flutter embedding (not served by any registry here): what the Dart side records
// on an event stream for anything other than a success event (an error, the end of the stream, or a
// failed listen call).
package io.flutter.embedding.engine.dart;

public final class DartEvent {

    public enum Kind { ERROR, END_OF_STREAM, LISTEN_FAILED }

    private final Kind kind;
    private final String code;
    private final String message;
    private final Object details;

    DartEvent(Kind kind, String code, String message, Object details) {
        this.kind = kind;
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public Kind getKind() {
        return kind;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getDetails() {
        return details;
    }

    @Override
    public String toString() {
        switch (kind) {
            case END_OF_STREAM:
                return "end of stream";
            case ERROR:
                return "error " + code + ": " + message + (details == null ? "" : " (" + details + ")");
            default:
                return "listen failed " + code + ": " + message;
        }
    }
}
