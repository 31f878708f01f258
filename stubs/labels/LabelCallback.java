// Stand-in for an unidentified library class (label snapshot cache) (not served); holds what its callers give it.
package labels;

public class LabelCallback {
    public Holder holder;

    public LabelCallback(Holder holder) {
        this.holder = holder;
    }

    public static class Holder {
        public Object value;
    }
}
