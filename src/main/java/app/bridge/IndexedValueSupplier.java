package app.bridge;

import kotlin.jvm.functions.Function0;

/**
 * Reads the owner's sink at this fixed index on every call, not at construction.
 */
public final class IndexedValueSupplier implements Function0 {
    public final EventSinkHolder owner;
    public final int index;

    public IndexedValueSupplier(EventSinkHolder owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        return (W5.g_2) this.owner.sinks.get(this.index);
    }
}
