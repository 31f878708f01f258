// Stand-in for an obfuscated kotlinx.coroutines scope coroutine (M6.r_2, internal to kotlinx): keeps the completion
// state its callers hand to G/H and hands it back.
package M6;

public class r_2 {
    public Object state;

    public void G(Object state) {
        this.state = state;
    }

    public Object H(Object proposed) {
        this.state = proposed;
        return proposed;
    }

    public void Y() {
    }
}
