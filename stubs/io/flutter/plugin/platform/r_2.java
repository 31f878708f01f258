// Stand-in for an obfuscated class of the Flutter embedding (not served by any registry here),
// under the name R/TaskRunnable.kt uses; it keeps the one flag its caller passes to f.
package io.flutter.plugin.platform;

public class r_2 {

    public volatile boolean flag;

    public void f(boolean flag) {
        this.flag = flag;
    }
}
