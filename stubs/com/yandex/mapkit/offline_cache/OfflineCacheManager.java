// Stand-in for Yandex MapKit (not served here): offline map regions read from regions.tsv (next to this class
// on the class path), each with a state and progress. A download steps progress by 0.25 every 100 ms on the
// main looper up to COMPLETED; pause keeps progress, stop and drop reset it. Listeners are held strongly and
// called on the main looper, never inside the call that caused them. An unknown region id in an operation
// goes to the error listeners' onRegionError; the getters throw for it.
package com.yandex.mapkit.offline_cache;

import android.os.Handler;
import android.os.Looper;

import com.yandex.mapkit.LocalizedValue;
import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.Error;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OfflineCacheManager {
    public interface SizeListener {
        void onSizeComputed(Long size);
    }

    public interface ClearListener {
        void onClearCompleted();
    }

    public interface ErrorListener {
        void onError(Error error);

        void onRegionError(Error error, int regionId);
    }

    private static final float PROGRESS_STEP = 0.25f;
    private static final long STEP_DELAY_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, RegionEntry> entries = new LinkedHashMap<>();
    private final List<RegionListUpdatesListener> listUpdatesListeners = new ArrayList<>();
    private final List<RegionListener> regionListeners = new ArrayList<>();
    private final List<ErrorListener> errorListeners = new ArrayList<>();
    private boolean autoUpdateEnabled;
    private boolean cellularNetworkAllowed;

    public OfflineCacheManager() {
        InputStream in = getClass().getResourceAsStream("regions.tsv");
        if (in == null) throw new IllegalStateException("regions.tsv is not on the class path next to OfflineCacheManager");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                long bytes = Long.parseLong(f[5]);
                Region region = new Region(Integer.parseInt(f[0]), f[1], f[2],
                        new Point(Double.parseDouble(f[3]), Double.parseDouble(f[4])),
                        new LocalizedValue(bytes, String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0)),
                        new Date(Long.parseLong(f[6])), f[7].isEmpty() ? null : Integer.valueOf(f[7]));
                entries.put(region.getId(), new RegionEntry(region));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isValid() {
        return true;
    }

    public List<Region> regions() {
        List<Region> regions = new ArrayList<>();
        for (RegionEntry entry : entries.values()) regions.add(entry.region);
        return regions;
    }

    public RegionState getState(int regionId) {
        return known(regionId).state;
    }

    public float getProgress(int regionId) {
        return known(regionId).progress;
    }

    /** The names of the regions under this one, or its own name when none is. */
    public List<String> getCities(int regionId) {
        RegionEntry region = known(regionId);
        List<String> cities = new ArrayList<>();
        for (RegionEntry entry : entries.values()) {
            Integer parentId = entry.region.getParentId();
            if (parentId != null && parentId == regionId) cities.add(entry.region.getName());
        }
        if (cities.isEmpty()) cities.add(region.region.getName());
        return cities;
    }

    public void startDownload(int regionId) {
        RegionEntry entry = entry(regionId, "startDownload");
        if (entry == null || entry.state == RegionState.DOWNLOADING || entry.state == RegionState.COMPLETED) return;
        entry.state = RegionState.DOWNLOADING;
        handler.post(() -> stateChanged(regionId));
        handler.postDelayed(entry, STEP_DELAY_MS);
    }

    public void pauseDownload(int regionId) {
        RegionEntry entry = entry(regionId, "pauseDownload");
        if (entry == null || entry.state != RegionState.DOWNLOADING) return;
        handler.removeCallbacks(entry);
        entry.state = RegionState.PAUSED;
        handler.post(() -> stateChanged(regionId));
    }

    public void stopDownload(int regionId) {
        RegionEntry entry = entry(regionId, "stopDownload");
        if (entry == null || (entry.state != RegionState.DOWNLOADING && entry.state != RegionState.PAUSED)) return;
        entry.reset();
        handler.post(() -> stateChanged(regionId));
    }

    public void drop(int regionId) {
        RegionEntry entry = entry(regionId, "drop");
        if (entry == null) return;
        entry.reset();
        handler.post(this::listUpdated);
    }

    public void clear(ClearListener listener) {
        for (RegionEntry entry : entries.values()) entry.reset();
        handler.post(() -> {
            listUpdated();
            listener.onClearCompleted();
        });
    }

    /** Answers with the total size of the completed regions, in bytes. */
    public void computeCacheSize(SizeListener listener) {
        handler.post(() -> {
            long total = 0;
            for (RegionEntry entry : entries.values()) {
                if (entry.state == RegionState.COMPLETED) total += (long) entry.region.getSize().getValue();
            }
            listener.onSizeComputed(total);
        });
    }

    public void enableAutoUpdate(boolean enable) {
        autoUpdateEnabled = enable;
    }

    public boolean isAutoUpdateEnabled() {
        return autoUpdateEnabled;
    }

    public void allowUseCellularNetwork(boolean allow) {
        cellularNetworkAllowed = allow;
    }

    public boolean isCellularNetworkAllowed() {
        return cellularNetworkAllowed;
    }

    /**
     * The listener stays held here until it is removed, while MapKit keeps only a weak reference.
     * Code that drops its own reference can still get calls here that MapKit would not send.
     */
    public void addRegionListUpdatesListener(RegionListUpdatesListener listener) {
        if (!listUpdatesListeners.contains(listener)) listUpdatesListeners.add(listener);
    }

    public void removeRegionListUpdatesListener(RegionListUpdatesListener listener) {
        listUpdatesListeners.remove(listener);
    }

    public void addRegionListener(RegionListener listener) {
        if (!regionListeners.contains(listener)) regionListeners.add(listener);
    }

    public void removeRegionListener(RegionListener listener) {
        regionListeners.remove(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        if (!errorListeners.contains(listener)) errorListeners.add(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    private RegionEntry known(int regionId) {
        RegionEntry entry = entries.get(regionId);
        if (entry == null) throw new IllegalArgumentException("no offline region with id " + regionId);
        return entry;
    }

    /** The region, or null after posting a region error for an unknown id. */
    private RegionEntry entry(int regionId, String operation) {
        RegionEntry entry = entries.get(regionId);
        if (entry == null) {
            Error error = new RegionError(operation + "(" + regionId + "): no offline region with id " + regionId);
            handler.post(() -> {
                for (ErrorListener listener : new ArrayList<>(errorListeners)) listener.onRegionError(error, regionId);
            });
        }
        return entry;
    }

    private void stateChanged(int regionId) {
        for (RegionListener listener : new ArrayList<>(regionListeners)) listener.onRegionStateChanged(regionId);
    }

    private void listUpdated() {
        for (RegionListUpdatesListener listener : new ArrayList<>(listUpdatesListeners)) listener.onListUpdated();
    }

    /** A region's download state; as a Runnable it is one download step. */
    private final class RegionEntry implements Runnable {
        final Region region;
        RegionState state = RegionState.AVAILABLE;
        float progress;

        RegionEntry(Region region) {
            this.region = region;
        }

        void reset() {
            handler.removeCallbacks(this);
            state = RegionState.AVAILABLE;
            progress = 0f;
        }

        @Override
        public void run() {
            progress = Math.min(1f, progress + PROGRESS_STEP);
            for (RegionListener listener : new ArrayList<>(regionListeners)) listener.onRegionProgress(region.getId());
            if (progress < 1f) {
                handler.postDelayed(this, STEP_DELAY_MS);
            } else {
                state = RegionState.COMPLETED;
                stateChanged(region.getId());
            }
        }
    }

    private static final class RegionError implements Error {
        private final String message;

        RegionError(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
