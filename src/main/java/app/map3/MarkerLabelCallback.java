package app.map3;

import app.bridge.Action;
import app.overlay.CardPainter;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

// Drops the cached icons for a key once its new bitmap is ready and asks the map to redraw.
public final class MarkerLabelCallback implements Function1 {
    public final int kind;

    public final String iconId;

    public MarkerLabelCallback(String iconId, int kind) {
        this.kind = kind;
        this.iconId = iconId;
    }

    @Override
    public final Object invoke(Object obj) {
        // kind selects the icon family to drop: 0 for "loc", 1 for "service_", anything
        // else for "address_".
        switch (kind) {
            case 0: {
                IconCache.removeEntriesMatching(CollectionsKt.listOf(new String[]{iconId, "loc"}));
                Action refresh = GeoSearch.lock.onIconsChanged;
                if (refresh != null) {
                    refresh.invoke();
                }
                // Mode 0 bumps CardPainter.generation after the refresh.
                CardPainter.generation.incrementAndGet();
                return Unit.INSTANCE;
            }
            case 1: {
                // Mode 1 never touches CardPainter.generation.
                IconCache.removeEntriesMatching(CollectionsKt.listOf(new String[]{iconId, "service_"}));
                Action refresh = GeoSearch.lock.onIconsChanged;
                if (refresh != null) {
                    refresh.invoke();
                }
                return Unit.INSTANCE;
            }
            default: {
                IconCache.removeEntriesMatching(CollectionsKt.listOf(new String[]{iconId, "address_"}));
                // This mode bumps the generation before the refresh runs, unlike mode 0.
                CardPainter.generation.incrementAndGet();
                Action refresh = GeoSearch.lock.onIconsChanged;
                if (refresh != null) {
                    refresh.invoke();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
