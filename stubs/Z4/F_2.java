// Stand-in for an obfuscated firebase-messaging WakeLockHolder (the served one has other member names); called members only.
package Z4;

import android.content.Intent;

/**
 * b does nothing here, where firebase-messaging's completeWakefulIntent releases the wake lock
 * held for the intent.
 */
public final class F_2 {

    /** completeWakefulIntent */
    public static void b(Intent intent) {
    }
}
