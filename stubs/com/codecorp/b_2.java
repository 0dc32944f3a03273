// Stand-in for the barcode SDK's decoder, on the one camera runtime (b_2.A): it decodes the frames
// that the camera controllers hand it with ZXing, inside the decode region and for the symbologies
// that are switched on, draws one highlight of a frame's finds and reports the finds to the listener.
package com.codecorp;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.barcode.BoxSizer;
import app.camera.BarcodeResult;
import app.tasks.TaskDispatcher;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class b_2 extends CameraRuntime {
    /** Set by the plug-in when it creates its view. */
    public boolean j;
    /** Barcodes reported per frame, unless a_2.H.c (multicode) is on. */
    public int c = 1;

    b_2() {
    }

    /** Stops scanning: frames are no longer copied or requested. */
    public void k() {
        scanning = false;
        frameRequest = 0;
    }

    /**
     * Decodes one frame: its first width * height bytes are the luminance plane. Runs on the
     * processing thread; highlights and results go to the main thread. Asks for the next frame
     * while scanning is on.
     */
    public void decode(ByteBuffer frame, int width, int height) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if (t_2.enabled) {
            formats.add(BarcodeFormat.EAN_13);
        }
        if (u_2.enabled) {
            formats.add(BarcodeFormat.EAN_8);
        }
        if (O_2.enabled) {
            formats.add(BarcodeFormat.UPC_A);
        }
        if (k_2.enabled) {
            formats.add(BarcodeFormat.CODE_128);
        }
        if (J_2.enabled) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        // ZXing tries every format when given none, so no symbology on means no decoding.
        if (!formats.isEmpty()) {
            Rect crop = decodeRegion(width, height);
            if (crop != null) {
                byte[] luminance = new byte[width * height];
                ByteBuffer plane = frame.duplicate();
                plane.rewind();
                plane.get(luminance);
                report(find(luminance, width, height, crop, formats), crop, width, height);
            }
        }
        if (scanning) {
            frameRequest = 1;
        }
    }

    /**
     * The region last set by setMeteringRegion, scaled to the frame: from the preview layout's
     * pixels when it was given in them, else from the decoder resolution (x across BoxSizer's
     * cameraMaxHeight, y across its cameraMaxWidth). The whole frame when it is empty, null when
     * it lies outside the frame.
     */
    private Rect decodeRegion(int width, int height) {
        Rect region;
        boolean inPreview;
        synchronized (this) {
            region = new Rect(meteringRegion);
            inPreview = meteringInPreview;
        }
        if (region.isEmpty()) {
            return new Rect(0, 0, width, height);
        }
        float scaleX;
        float scaleY;
        if (inPreview) {
            RelativeLayout previewLayout = a_2.H.g.getPreviewLayout();
            scaleX = width / (float) previewLayout.getWidth();
            scaleY = height / (float) previewLayout.getHeight();
        } else {
            BoxSizer sizer = new BoxSizer();
            scaleX = width / (float) sizer.cameraMaxHeight(a_2.H);
            scaleY = height / (float) sizer.cameraMaxWidth(a_2.H);
        }
        Rect crop = new Rect(Math.round(region.left * scaleX), Math.round(region.top * scaleY),
                Math.round(region.right * scaleX), Math.round(region.bottom * scaleY));
        return crop.intersect(0, 0, width, height) ? crop : null;
    }

    /** At most c finds, every find with multicode; none when ZXing finds nothing. */
    private Result[] find(byte[] luminance, int width, int height, Rect crop, List<BarcodeFormat> formats) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                crop.left, crop.top, crop.width(), crop.height(), false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        MultiFormatReader reader = new MultiFormatReader();
        boolean multicode = a_2.H.c;
        try {
            if (!multicode && c <= 1) {
                return new Result[] {reader.decode(bitmap, hints)};
            }
            Result[] found = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints);
            if (!multicode && found.length > c) {
                Result[] first = new Result[c];
                System.arraycopy(found, 0, first, 0, c);
                return first;
            }
            return found;
        } catch (ReaderException e) {
            return new Result[0];
        }
    }

    /**
     * On the main thread: takes the earlier highlight off, highlights the frame's finds on the
     * preview layout as one view (TaskDispatcher task 7, one outline per find) and hands the finds
     * to a_2.H.u.
     */
    private void report(Result[] found, Rect crop, int width, int height) {
        if (found.length == 0) {
            return;
        }
        final BarcodeResult[] results = new BarcodeResult[found.length];
        final List<List<PointF>> outlines = new ArrayList<>();
        for (int i = 0; i < found.length; i++) {
            results[i] = new BarcodeResult(c_2.REFUSED, found[i].getText(), symbology(found[i].getBarcodeFormat()));
            List<PointF> corners = new ArrayList<>();
            for (ResultPoint point : found[i].getResultPoints()) {
                if (point != null) {
                    corners.add(new PointF(crop.left + point.getX(), crop.top + point.getY()));
                }
            }
            outlines.add(corners);
        }
        mainHandler.post(() -> {
            a_2 camera = a_2.H;
            RelativeLayout previewLayout = camera.g.getPreviewLayout();
            // Frame pixels to the preview layout's pixels.
            float scaleX = previewLayout.getWidth() / (float) width;
            float scaleY = previewLayout.getHeight() / (float) height;
            for (View highlight : camera.v) {
                if (highlight.getParent() != null) {
                    ((ViewGroup) highlight.getParent()).removeView(highlight);
                }
            }
            camera.v.clear();
            for (List<PointF> corners : outlines) {
                for (PointF corner : corners) {
                    corner.set(corner.x * scaleX, corner.y * scaleY);
                }
            }
            new TaskDispatcher(outlines, 7, previewLayout).run();
            camera.u.onBarcodeResults(results);
        });
    }

    /** The app.camera.BarcodeFormat name of a ZXing format. */
    private static String symbology(BarcodeFormat format) {
        switch (format) {
            case EAN_13:
                return app.camera.BarcodeFormat.ean13.name();
            case EAN_8:
                return app.camera.BarcodeFormat.ean8.name();
            case UPC_A:
                return app.camera.BarcodeFormat.upca.name();
            case CODE_128:
                return app.camera.BarcodeFormat.code128.name();
            default:
                return app.camera.BarcodeFormat.qrCode.name();
        }
    }
}
