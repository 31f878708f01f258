// Stand-in for an obfuscated CameraX internal class (FocusMeteringAction) (not served); holds what its callers give it.
package core;

public class FocusAction {
    public java.util.List<Object> afPoints = new java.util.ArrayList<>();
    public java.util.List<Object> aePoints = new java.util.ArrayList<>();
    public java.util.List<Object> awbPoints = new java.util.ArrayList<>();
    public long autoCancelDurationMs;
}
