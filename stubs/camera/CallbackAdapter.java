// Stand-in for an obfuscated CameraX listener adapter (the served camera-core has other member names); passes each result on to the function it is given.
package camera;

import com.google.android.gms.tasks.OnSuccessListener;
import kotlin.jvm.functions.Function1;

public class CallbackAdapter implements OnSuccessListener<Object> {

    public final int kind;
    public final Function1<Object, ?> target;

    public CallbackAdapter(int kind, Function1<Object, ?> target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(Object result) {
        target.invoke(result);
    }
}
