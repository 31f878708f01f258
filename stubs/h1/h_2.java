// Stand-in for an obfuscated media3 DefaultTrackSelector.ImageTrackInfo (the served media3 has other member names); holds what its constructor is given.
package h1;

public class h_2 {

    public final int rendererIndex;
    public final H0.W_2 group;
    public final int trackIndex;
    public final k_2 parameters;
    public final int formatSupport;

    public h_2(int rendererIndex, H0.W_2 group, int trackIndex, k_2 parameters, int formatSupport) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
    }
}
