// Stand-in for a class of unidentified library code (not served); called members only.
package callbacks;

public interface DeferredAction {

    Object invoke();
}
