// Stand-in for an obfuscated androidx.lifecycle-side entry (id + LiveData) (not served); holds what its callers give it.
package app.tasks;

public class KeyedEntry {
    private final String id;
    private final LiveData liveData;

    public KeyedEntry(String id, LiveData liveData) {
        this.id = id;
        this.liveData = liveData;
    }

    public String id() {
        return id;
    }

    public LiveData liveData() {
        return liveData;
    }

    /** The entry's LiveData; j removes an observer. */
    public static class LiveData {
        public final java.util.List<androidx.lifecycle.F_2> observers = new java.util.ArrayList<>();

        /**
         * No main-thread check here, unlike LiveData.removeObserver, which throws off the main
         * thread.
         */
        public void j(androidx.lifecycle.F_2 observer) {
            observers.remove(observer);
        }
    }
}
