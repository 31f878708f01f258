// Stand-in for the obfuscated androidx.core ActivityRecreator reflective fields (not served); holds what its callers give it.
package recreation;

public class RecreateHelper {
    public static java.lang.reflect.Method invokeMethod;
    public static java.lang.reflect.Field primaryField;
    public static java.lang.reflect.Field fallbackField;
    public static java.lang.reflect.Field activityTokenField;
    public static java.lang.reflect.Field holderField;
    public static android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
}
