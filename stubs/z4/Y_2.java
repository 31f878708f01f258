// Stand-in for an obfuscated Guava ImmutableList bundled by a library (not served under this name); holds the items its builder gives it.
package z4;

import java.util.List;

public class Y_2<E> {

    /**
     * Mutable here, unlike Guava's ImmutableList.
     */
    public final List<E> items;

    public Y_2(List<E> items) {
        this.items = items;
    }
}
