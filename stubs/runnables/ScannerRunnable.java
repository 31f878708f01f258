// Stand-in for a class of the mobile_scanner Flutter plugin (not served); a posted scanner task: kind 5 ends the scan in progress, so the next frame is scanned.
package runnables;

public class ScannerRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ScannerRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((app.map.BarcodeScanner) target).scanInProgress = false;
    }
}
