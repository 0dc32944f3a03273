package app.camera;

/**
 * One barcode that the decoder found. status 2 means the licence refused it; symbology is the
 * BarcodeFormat name, e.g. "qrCode".
 */
public final class BarcodeResult {
    public final int status;
    public final String data;
    public final String symbology;

    public BarcodeResult(int status, String data, String symbology) {
        this.status = status;
        this.data = data;
        this.symbology = symbology;
    }
}
