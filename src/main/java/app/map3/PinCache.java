package app.map3;

import java.util.concurrent.ConcurrentHashMap;

public abstract class PinCache {
    /**
     * Concurrent map that allows access from any thread. Null keys or values throw.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap<>();
}
