// Stand-in for an obfuscated ML Kit BarcodeScanner client (the served ML Kit has other member names); called members only.
package vision;

import com.google.android.gms.tasks.Task;

public interface BarcodeDetector {

    Task<Object> process(input.InputImage image);
}
