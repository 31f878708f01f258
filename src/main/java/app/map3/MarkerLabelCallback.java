package app.map3;

import android.graphics.Bitmap;

import app.bridge.Action;
import app.overlay.CardPainter;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

// Drops the cached icons for a key once its new bitmap is ready and asks the map to redraw.
public final class MarkerLabelCallback implements Function1 {
    public final int onBookingClick;

    public final String pin;

    public MarkerLabelCallback(String marker, int onBookingClick) {
        this.onBookingClick = onBookingClick;
        this.pin = marker;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit jVar = Unit.INSTANCE;
        String str = pin;
        int i2 = onBookingClick;
        Bitmap bitmap = (Bitmap) obj;
        // onBookingClick selects the icon family to drop: 0 for "loc", 1 for "service_", anything
        // else for "address_".
        switch (i2) {
            case 0: {
                IconCache.removeEntriesMatching(CollectionsKt.listOf(new String[]{str, "loc"}));
                Action refresh = GeoSearch.lock.onIconsChanged;
                if (refresh != null) {
                    refresh.invoke();
                }
                // Mode 0 bumps CardPainter.generation after the refresh.
                CardPainter.INSTANCE.getCounter().incrementAndGet();
                return jVar;
            }
            case 1: {
                // Mode 1 never touches CardPainter.generation.
                IconCache.removeEntriesMatching(CollectionsKt.listOf(new String[]{str, "service_"}));
                Action refresh = GeoSearch.lock.onIconsChanged;
                if (refresh != null) {
                    refresh.invoke();
                }
                return jVar;
            }
            default: {
                IconCache.removeEntriesMatching(CollectionsKt.listOf(new String[]{str, "address_"}));
                // This mode bumps the generation before the refresh runs, unlike mode 0.
                CardPainter.INSTANCE.getCounter().incrementAndGet();
                Action refresh = GeoSearch.lock.onIconsChanged;
                if (refresh != null) {
                    refresh.invoke();
                }
                return jVar;
            }
        }
    }
}
