// Stand-in for an invented library name (not served): a handler of bridge messages.
package handlers;

public interface MapRequestHandler {
    void handle(messaging.BridgeMessage message);
}
