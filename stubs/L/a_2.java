// Stand-in for an obfuscated Flutter embedding ViewUtils view predicate (not served; the io.flutter stand-in has no counterpart); called members only.
package L;

import android.view.View;

public interface a_2 {

    boolean a(View view);
}
