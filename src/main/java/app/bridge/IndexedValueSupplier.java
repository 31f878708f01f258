/*
 * Defers an indexed lookup: each invoke reads the owner's current event sinks and returns the
 * entry at the stored index, so it sees changes made after construction.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;

public final class IndexedValueSupplier implements Function0 {
    public final MapViewFactory owner;
    public final int index;

    public IndexedValueSupplier(MapViewFactory owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        return this.owner.getEventSinks().get(this.index);
    }
}
