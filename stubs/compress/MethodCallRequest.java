// Stand-in for the flutter_image_compress Flutter plugin's call holder (not served): the Flutter method call and its result; reply passes the value on to the result.
package compress;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MethodCallRequest {
    public MethodCall call;
    public MethodChannel.Result result;

    public MethodCallRequest(MethodCall call, MethodChannel.Result result) {
        this.call = call;
        this.result = result;
    }

    public void reply(Object value) {
        result.success(value);
    }
}
