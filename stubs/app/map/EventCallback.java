// Stand-in for a class of the mobile_scanner Flutter plugin (not served); an event callback, called members only.
package app.map;

public interface EventCallback {

    void invoke(Object value);
}
