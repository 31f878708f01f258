/*
 * Lookup table from MapProvider ordinal to a case number: 1 for GOOGLE, 2 for YANDEX, 0 for any
 * other constant.
 */
package app.map3;

import app.provider.MapProvider;

public abstract class ProviderSwitchMap {
    public static final int[] $SwitchMap$app$provider$MapProvider;

    static {
        int[] is = new int[MapProvider.values().length];
        try {
            is[MapProvider.GOOGLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[MapProvider.YANDEX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$provider$MapProvider = is;
    }
}
