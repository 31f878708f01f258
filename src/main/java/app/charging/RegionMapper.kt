/*
 * Flattens a MapKit offline-cache Region, together with its status from the manager, into a map
 * with string keys. toMap asks the manager for the cities, state and progress of the region id.
 * Each call has its own try, so one failure does not stop the others and falls back to a default.
 * stateName turns the state into a lowercase label.
 */
package app.charging

import android.util.Log
import com.yandex.mapkit.offline_cache.OfflineCacheManager
import com.yandex.mapkit.offline_cache.Region
import com.yandex.mapkit.offline_cache.RegionState

/**
 * Converts offline-cache regions into plain maps.
 */
object RegionMapper {

    fun toMap(r: Region, manager: OfflineCacheManager): Map<String, Any?> {
        val id = r.id
        // Each SDK call may throw; failures fall back to defaults.
        val cities: List<String> = try {
            manager.getCities(id) ?: emptyList()
        } catch (t: Throwable) {
            Log.e("OfflineCache", "getCities($id) failed", t); emptyList()
        }
        val state: RegionState? = try {
            manager.getState(id)
        } catch (t: Throwable) {
            Log.e("OfflineCache", "getState($id) failed", t); null
        }
        // Failures of progress and size are swallowed without logging, unlike cities and state.
        val progress = try { manager.getProgress(id) } catch (_: Throwable) { 0f }
        // A missing size gives 0 bytes here and a null size text below.
        val sizeBytes = try { r.size?.value?.toLong() ?: 0L } catch (_: Throwable) { 0L }
        val sizeText = try { r.size?.text } catch (_: Throwable) { null }
        // Only the manager calls and the size are guarded; exceptions from the other Region
        // properties reach the caller.
        val center = r.center
        return mapOf(
            "id" to id,
            "name" to r.name,
            "country" to r.country,
            "sizeBytes" to sizeBytes,
            "sizeText" to sizeText,
            "state" to stateName(state),
            "progress" to progress,
            "cities" to cities,
            "releaseTime" to r.releaseTime?.time,
            "parentId" to r.parentId,
            "centerLat" to center.latitude,
            "centerLng" to center.longitude,
        )
    }

    /**
     * A null state, including one left by a failed getState, becomes "unknown"; the when covers
     * every RegionState constant, so it has no else branch.
     */
    fun stateName(state: RegionState?): String = when (state) {
        RegionState.AVAILABLE -> "available"
        RegionState.DOWNLOADING -> "downloading"
        RegionState.PAUSED -> "paused"
        RegionState.COMPLETED -> "completed"
        RegionState.OUTDATED -> "outdated"
        RegionState.UNSUPPORTED -> "unsupported"
        RegionState.NEED_UPDATE -> "need_update"
        null -> "unknown"
    }

}
