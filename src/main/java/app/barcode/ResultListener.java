/*
 * Receives decoded barcodes from the scanner library and forwards only the first one. It posts
 * actions 0 and 1 (the second 700 ms later), maps library symbology names to the labels used in
 * the creation map and posts a TaskDispatcher with code 27 and a map of data and symbology.
 */
package app.barcode;

import app.camera.BarcodeResult;

import app.tasks.TaskDispatcher;

import java.util.HashMap;
import java.util.Map;

public final class ResultListener {
    public final CodecorpView owner;

    public ResultListener(CodecorpView view) {
        this.owner = view;
    }

    // Implementation des Listeners in der CodecorpLibrary die bei einem gefundenen Barcode aufgerufen wird
    public void onBarcodeResults(BarcodeResult[] barcodes) {
        CodecorpView cv = this.owner;

        // Nothing happens for a null or empty array or when the first result has status 2; later
        // entries are never read.
        if (barcodes == null || barcodes.length <= 0 || barcodes[0].status == 2) {
            return;
        }

        cv.handler.post(new ScannerTask(cv, 0));
        cv.handler.postDelayed(new ScannerTask(cv, 1), 700);

        Map<String, String> result = new HashMap<>();
        result.put("data", barcodes[0].data);

        String symbology = barcodes[0].symbology;

        // Names other than these five pass through unchanged.
        switch (symbology) {
            case "qrCode":
                symbology = "QR Code";
                break;
            case "ean8":
                symbology = "EAN-8";
                break;
            case "upca":
                symbology = "UPC-A";
                break;
            case "ean13":
                symbology = "EAN-13";
                break;
            case "code128":
                symbology = "CODE128";
                break;
        }
        result.put("symbology", symbology);

        cv.handler.post(new TaskDispatcher(cv, 27, result));
    }
}
