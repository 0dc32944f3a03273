package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import app.camera.Camera1Controller;
import app.camera.OverlayView;

import com.codecorp.a_2;
import com.codecorp.b_2;
import com.codecorp.t_2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPath;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Camera frames through the decoder: highlights on the preview, results behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest extends EngineHarness {
    @Test
    public void scannedBarcodesAreHighlightedAndRefusedResultsDropped() throws Exception {
        CodecorpView view = create(params("DESTINATION_BOX", "QR Code", "EAN-13", "CODE128"));
        call("START_CAPTURING");
        Camera camera = ((Camera1Controller) a_2.H.g).camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix[] codes = {code(new QRCodeWriter(), BarcodeFormat.QR_CODE, "hello", 100, 100),
                code(new EAN13Writer(), BarcodeFormat.EAN_13, "5901234123457", 113, 50),
                code(new Code128Writer(), BarcodeFormat.CODE_128, "CODE128", 132, 50)};
        for (BitMatrix code : codes) {
            shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, code, size.width / 2, size.height / 2));
            shadowOf(b_2.A.processingHandler.getLooper()).idle();
            idle();
            assertEquals(1, a_2.H.v.size());
            assertSame(view.previewLayout, a_2.H.v.get(0).getParent());
            // Status 2 is dropped: capture goes on and asks for the next frame.
            assertTrue(b_2.A.scanning);
            assertEquals(1, b_2.A.frameRequest);
        }
        assertEquals(0, sent.size());
    }

    /** The box region at 1920x1080 is (660, 240, 1260, 840); the decoder scales it to each frame. */
    @Test
    public void decoderKeepsToRegionSymbologiesAndCount() throws Exception {
        CodecorpView view = create(params("DESTINATION_BOX", "QR Code"));
        call("START_CAPTURING");
        BitMatrix qr = code(new QRCodeWriter(), BarcodeFormat.QR_CODE, "A", 200, 200);
        BitMatrix small = code(new QRCodeWriter(), BarcodeFormat.QR_CODE, "A", 110, 110);
        // Corners go to the preview layout's pixels, here half the frame's: the code spans 430-530.
        view.previewLayout.layout(0, 0, 960, 540);
        assertEquals(1, decode(frame(1920, 1080, qr, 960, 540), 1920, 1080));
        RectF outline = new RectF();
        shadowOf(((OverlayView) a_2.H.v.get(0)).path).fillBounds(outline);
        assertTrue(outline.width() > 30 && new RectF(430, 220, 530, 320).contains(outline));
        assertEquals(0, decode(frame(1920, 1080, qr, 300, 540), 1920, 1080));
        assertEquals(1, decode(frame(640, 360, small, 320, 180), 640, 360));
        assertEquals(0, decode(frame(640, 360, small, 100, 180), 640, 360));

        byte[] ean = frame(1920, 1080, code(new EAN13Writer(), BarcodeFormat.EAN_13, "5901234123457", 300, 120), 960, 540);
        assertEquals(0, decode(ean, 1920, 1080));
        t_2.a(true);
        assertEquals(1, decode(ean, 1920, 1080));

        // The whole frame when the region is empty; every barcode with multicode, else b_2.c.
        b_2.A.setMeteringRegion(new Rect(), true, false, true);
        byte[] two = frame(1920, 1080, qr, 300, 540);
        BitMatrix second = code(new QRCodeWriter(), BarcodeFormat.QR_CODE, "B", 200, 200);
        paint(two, 1920, second, 1500, 540);
        assertTrue(a_2.H.c);
        assertEquals(2, decode(two, 1920, 1080));
        // One highlight a frame, one outline a code.
        assertEquals(2, view.previewLayout.getChildCount());
        assertTrue(view.previewLayout.getChildAt(1) instanceof OverlayView);
        a_2.H.c = false;
        assertEquals(1, decode(two, 1920, 1080));
        // The earlier highlight is taken off; the last goes 700 ms after capture stops.
        assertEquals(2, view.previewLayout.getChildCount());
        assertEquals("capturing_stopped", call("STOP_CAPTURING"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(1, view.previewLayout.getChildCount());

        // Stopped: no next frame is asked for.
        decode(two, 1920, 1080);
    }

    /**
     * Decodes one frame; the outlines in its new highlight, 0 when none. The next frame is asked
     * for while scanning.
     */
    private static int decode(byte[] frame, int width, int height) {
        List<View> before = new ArrayList<>(a_2.H.v);
        b_2.A.frameRequest = 0;
        b_2.A.decode(ByteBuffer.wrap(frame), width, height);
        assertEquals(b_2.A.scanning ? 1 : 0, b_2.A.frameRequest);
        idle();
        int outlines = 0;
        for (View highlight : a_2.H.v) {
            if (!before.contains(highlight)) {
                for (ShadowPath.Point point : shadowOf(((OverlayView) highlight).path).getPoints()) {
                    outlines += point.getType() == ShadowPath.Point.Type.MOVE_TO ? 1 : 0;
                }
            }
        }
        return outlines;
    }

    private static BitMatrix code(Writer writer, BarcodeFormat format, String text, int width, int height) throws Exception {
        return writer.encode(text, format, width, height);
    }

    /** An NV21 frame: light luminance with the code's dark modules centred on (x, y), grey chroma. */
    public static byte[] frame(int width, int height, BitMatrix code, int x, int y) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        paint(frame, width, code, x, y);
        return frame;
    }

    private static void paint(byte[] frame, int width, BitMatrix code, int x, int y) {
        int left = x - code.getWidth() / 2;
        int top = y - code.getHeight() / 2;
        for (int row = 0; row < code.getHeight(); row++) {
            for (int column = 0; column < code.getWidth(); column++) {
                if (code.get(column, row)) {
                    frame[(top + row) * width + left + column] = 0;
                }
            }
        }
    }
}
