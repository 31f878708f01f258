// Stand-in for a class of the mobile_scanner Flutter plugin (not served); the scanner state its analyzer reads and writes; as the owner of the return-image job it is also that job's ImageRequest.
package app.map;

import java.util.List;

public class BarcodeScanner extends ImageRequest {

    public camera.UseCase analysisUseCase;
    public scanning.ScanMode scanMode;
    public List<String> lastScanned;
    public List<Float> scanWindow;
    public BoundCamera camera;
    public boolean returnImage;
    public BarcodeCallback barcodeCallback;
    public Object detector;
    public boolean invertImage;
    public boolean scanInProgress;
    public long scanTimeout;
    public ErrorCallback errorCallback;

    public interface BoundCamera {
        Object descriptor();
    }

    public interface BarcodeCallback {
        void onBarcodes(List<?> results, byte[] image, int width, int height);
    }

    public interface ErrorCallback {
        void invoke(String message);
    }
}
