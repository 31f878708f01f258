// Stand-in for an obfuscated CameraX camera task (the served camera-core has other member names); holds the result its owner gives it.
package camera;

public class CameraTask {

    public Object result;
}
