// Stand-in for an obfuscated media3 DefaultTrackSelector.TrackInfo.Factory (the served media3 has other member names); called members only.
package h1;

public interface n_2 {

    z4.Y_2<h_2> c(int rendererIndex, H0.W_2 group, int[] formatSupport);
}
