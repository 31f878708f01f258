// Stand-in for an obfuscated CameraX CameraCharacteristicsCompat (the served camera-camera2 has other member names); passes look-ups on to the characteristics it is given.
package camerainfo;

import android.hardware.camera2.CameraCharacteristics;

public class CharacteristicsHolder {

    public final CameraCharacteristics characteristics;

    public CharacteristicsHolder(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Reads afresh on each call; CameraX's compat class caches the values.
     */
    public <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }
}
