// Stand-in for an obfuscated Guava ImmutableList.Builder bundled by a library (not served under this name); collects what it is given.
package z4;

import java.util.ArrayList;
import java.util.List;

public class G_2<E> {

    private final List<E> items = new ArrayList<>();

    public static <E> G_2<E> l() {
        return new G_2<>();
    }

    /**
     * Accepts null, but Guava's builder throws NullPointerException.
     */
    public G_2<E> b(E item) {
        items.add(item);
        return this;
    }

    public Y_2<E> f() {
        return new Y_2<>(new ArrayList<>(items));
    }
}
