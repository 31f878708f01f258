/*
 * Static helpers for permission checks and receiver registration, each branching on the SDK level.
 * checkPermission first asks the Context whether this process holds the permission. If the
 * permission has an app op, it then asks AppOpsManager whether that op is allowed for the package,
 * and reduces the answer to the three codes listed below. checkSelfPermission answers
 * POST_NOTIFICATIONS from the notification setting before API 33 and otherwise returns the raw
 * Context result.
 */
package app.compat;

import android.app.AppOpsManager;
import android.os.Binder;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.Objects;

// Results: 0 granted, -1 denied, -2 denied by the app op
public abstract class PermissionChecker {

    public static final Object EMPTY = null;

    public static int checkPermission(android.content.Context context, String permission) {
        int denied = -1;
        // Context.checkPermission yields 0 (granted) or -1 (denied) for this process's pid and
        // uid.
        int result = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());

        if (result == denied) {
            return -1;
        } else {
            // A permission with no app op needs no further check, so it falls through to granted
            // (0).
            final String opName = AppOpsManager.permissionToOp(permission);
            String packageName = context.getPackageName();
            if (opName != null) {
                if (packageName == null) {
                    // Without a package name, the first package sharing this uid is used; a uid
                    // with no packages is denied.
                    final String[] packagesForUid = context.getPackageManager().getPackagesForUid(android.os.Process.myUid());
                    if (packagesForUid != null && packagesForUid.length > 0) {
                        packageName = packagesForUid[0];
                    } else {
                        return denied;
                    }
                }

                int op;
                // Compares against a fresh getPackageName, so a name taken from the uid lookup
                // (original null) never matches and goes to the proxy-op branch.
                if (Objects.equals(context.getPackageName(), packageName)) {
                    // Any non-zero op mode counts as not allowed, so a missing AppOpsManager leads
                    // to -2.
                    int fallback = 1;

                    if (Build.VERSION.SDK_INT >= 29) {
                        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                        // On API 29 and later the op is checked for the calling uid first and, if
                        // allowed, again for this process's uid and op package, so both must be
                        // allowed.
                        int callingUid = Binder.getCallingUid();

                        if (appOpsManager == null) {
                            op = fallback;
                        } else {
                            op = appOpsManager.checkOpNoThrow(opName, callingUid, packageName);
                        }
                        if (op == 0) {
                            String opPackageName = context.getOpPackageName();
                            int uid = android.os.Process.myUid();

                            if (appOpsManager != null) {
                                op = appOpsManager.checkOpNoThrow(opName, uid, opPackageName);
                            } else {
                                op = fallback;
                            }

                        }
                    } else {
                        AppOpsManager appOpsManager2 = context.getSystemService(AppOpsManager.class);
                        // Below API 29 the op is noted as a proxy op for the package instead of
                        // only being checked.
                        op = appOpsManager2.noteProxyOpNoThrow(opName, packageName);

                    }
                } else {
                    AppOpsManager appOpsManager3 = context.getSystemService(AppOpsManager.class);
                    op = appOpsManager3.noteProxyOpNoThrow(opName, packageName);
                }

                // Only mode 0 (allowed) grants; e.g. an op result of 1 returns -2.
                return op != 0 ? -2 : 0;
            }

            return 0;
        }
    }

    public static int checkSelfPermission(android.content.Context context, String permission) {
        Objects.requireNonNull(permission, "permission must be non-null");
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on earlier levels the
        // app's notification setting is mapped to 0 or -1.
        if (Build.VERSION.SDK_INT < 33 && android.text.TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 0 : -1;
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static void registerReceiverCompat(android.content.Context context, android.content.BroadcastReceiver broadcastReceiver, android.content.IntentFilter intentFilter) {
        // A null scheduler makes onReceive run on the main thread; RECEIVER_EXPORTED exists only
        // from API 33, hence the branch.
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver is registered as exported. Older APIs pass no flags.
            context.registerReceiver(broadcastReceiver, intentFilter, null, null, android.content.Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter, null, null, 0);
        }
    }
}
