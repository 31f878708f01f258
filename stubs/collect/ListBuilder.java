// Stand-in for an obfuscated Guava ImmutableList.Builder (not served); holds what its callers give it.
package collect;

public class ListBuilder {
    private final java.util.ArrayList<Object> items = new java.util.ArrayList<>();

    /**
     * Accepts null; Guava's builder throws NullPointerException.
     */
    public ListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public java.util.List<Object> build() {
        return java.util.Collections.unmodifiableList(new java.util.ArrayList<>(items));
    }
}
