/*
 * One Runnable type that serves three jobs chosen by mode, and the constructor overload fixes the
 * mode. The map-config overload (mode 0) resolves a pin icon and an arrow icon, then posts a
 * mode-1 task on the owner's handler that carries the same requestId. That task installs the icons
 * only if the request still matches the owner's current generation. The third overload (mode 2)
 * runs one attempt of a task against a y3.f_2 controller and always runs its completion callback.
 */
package app.bridge;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yandex.runtime.image.ImageProvider;

import java.util.Map;
import java.util.Objects;

public final class ImageLoadTask implements Runnable {
    public final int mode;
    public final int requestId;
    /**
     * Typed Object because each mode stores different types here; the casts in run match the
     * constructor that set mode.
     */
    public final Object owner;
    public final Object first;
    public final Object second;

    public ImageLoadTask(int requestId, UserLocationIconManager owner, ImageProvider first, ImageProvider second) {
        this.mode = 1;
        this.requestId = requestId;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    public ImageLoadTask(UserLocationIconManager owner, Map cfg, Map arrowCfg, int requestId) {
        this.mode = 0;
        this.owner = owner;
        this.first = cfg;
        this.second = arrowCfg;
        this.requestId = requestId;
    }

    public ImageLoadTask(y3.f_2 owner, s3.i_2 task, int attempt, Runnable onComplete) {
        this.mode = 2;
        this.owner = owner;
        this.first = task;
        this.requestId = attempt;
        this.second = onComplete;
    }

    // 0: resolve icons off the main thread, 1: apply them if still current, otherwise: upload attempt
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                UserLocationIconManager owner0 = (UserLocationIconManager) owner;
                ImageProvider pin = owner0.resolveIcon((Map) first, false);
                ImageProvider arrow = owner0.resolveIcon((Map) second, true);
                owner0.handler.post(new ImageLoadTask(requestId, owner0, pin, arrow));
                return;
            case 1:
                UserLocationIconManager owner1 = (UserLocationIconManager) owner;
                // Worked case: request 3 is posted, and generation becomes 4 before its result
                // arrives. The stale icons are then discarded and the view keeps what request 4
                // applies.
                if (requestId == owner1.generation) {
                    owner1.pinIcon = (ImageProvider) first;
                    owner1.arrowIcon = (ImageProvider) second;
                    owner1.applyToView();
                }
                return;
            default:
                s3.i_2 task = (s3.i_2) first;
                int attempt = requestId;
                Runnable onComplete = (Runnable) second;
                y3.f_2 controller = (y3.f_2) owner;
                A3.c_2 storage = controller.f;
                try {
                    z3.d_2 eventStore = controller.c;
                    // A null event store throws NullPointerException, which the catch below does
                    // not handle, but the finally still runs onComplete.
                    Objects.requireNonNull(eventStore);
                    v.z_2 storeAction = new v.z_2(4, eventStore);
                    z3.g_2 guard = (z3.g_2) storage;
                    guard.v(storeAction);
                    ConnectivityManager cm = (ConnectivityManager) controller.a.getSystemService("connectivity");
                    //noinspection deprecation
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // With an active connection the attempt runs directly. Otherwise an O0.v_2 for
                    // the same task and attempt is passed to guard.v.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        controller.a(task, attempt);
                    } else {
                        O0.v_2 command = new O0.v_2(controller, task, attempt);
                        guard.v(command);
                    }
                } catch (A3.a_2 e) {
                    // On A3.a_2 the attempt number passed on is one higher, e.g. attempt 2 is
                    // passed on as 3.
                    controller.d.a(task, attempt + 1, false);
                } finally {
                    // Runs on every exit path: success, the offline branch and exceptions.
                    onComplete.run();
                }
        }
    }
}
