// Stand-in for an event sink of the Google-provider map (Flutter EventSink-like) (not served); holds what its callers give it.
package channels;

public interface EventEmitter {
    void send(Object event);
}
