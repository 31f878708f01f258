// Stand-in for an obfuscated Guava ImmutableList (not served); holds what its callers give it.
package collect;

public class ImmutableSeq extends java.util.AbstractList<Object> {
    private final Object[] items;

    private ImmutableSeq(Object[] items) {
        this.items = items;
    }

    /**
     * Keeps null elements; Guava's ImmutableList.copyOf throws NullPointerException on them.
     */
    public static ImmutableSeq copyOf(java.util.Collection<?> items) {
        return new ImmutableSeq(items.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
