/*
 * Immutable value pairing a factor bonus with a size multiplier, compared, hashed and printed by
 * both fields.
 */
package app.map3;

public final class MapPinModifier {
    public final float factorBonus;
    public final float sizeMultiplier;



	public MapPinModifier(float factorBonus, float sizeMultiplier) {
       this.factorBonus = factorBonus;
       this.sizeMultiplier = sizeMultiplier;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MapPinModifier)) {
            return false;
        }
        MapPinModifier mapPinBucketModifier = (MapPinModifier) obj;
        // Float.compare treats NaN as equal to NaN and keeps 0.0f apart from -0.0f, unlike ==, so
        // equals agrees with Float.hashCode.
        if (Float.compare(this.factorBonus, mapPinBucketModifier.factorBonus) != 0) {
            return false;
        }
        if (Float.compare(this.sizeMultiplier, mapPinBucketModifier.sizeMultiplier) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(factorBonus) + hash(sizeMultiplier), so swapping the two values
        // usually changes the hash.
        return Float.hashCode(this.sizeMultiplier) + (Float.hashCode(this.factorBonus) * 31);
    }

    @Override
    public final String toString() {
        return "MapPinModifier(factorBonus=" + this.factorBonus + ", sizeMultiplier=" + this.sizeMultiplier + ")";
    }
}
