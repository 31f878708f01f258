// Stand-in for an obfuscated datatransport Logging (the served transport-backend-cct has other member names); passes its messages on to android.util.Log.
package i4;

import android.util.Log;

public final class x_2 {

    public static void a(String tag, String format, Object arg) {
        Log.d("TRuntime." + tag, String.format(format, arg));
    }

    public static void b(String tag, String message, Throwable error) {
        Log.e("TRuntime." + tag, message, error);
    }
}
