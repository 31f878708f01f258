// Stand-in for the obfuscated androidx.lifecycle SavedStateViewModelFactory (the served one has other member names); holds what its constructor is given.
package androidx.lifecycle;

import android.app.Application;
import android.os.Bundle;

public class V_2 {

    public final Application application;
    public final Object owner;
    public final Bundle defaultArgs;

    public V_2(Application application, Object owner, Bundle defaultArgs) {
        this.application = application;
        this.owner = owner;
        this.defaultArgs = defaultArgs;
    }
}
