// Stand-in for an invented library name (not served): a message passed to a MapRequestHandler.
package messaging;

public class BridgeMessage {
}
