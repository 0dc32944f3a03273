/*
 * Checks the destination box overlay and the sizing and colour helpers behind it. assertBox draws
 * the overlay onto a Canvas that records only drawRoundRect. It then compares the bounds, the
 * corner radii, the paint colour and the stroke width. The other tests call BoxSizer directly for
 * each resolution code and colour string.
 */
package app.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.camera.Camera1Controller;

import com.codecorp.CameraSettings;
import com.codecorp.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The destination box: its size for the camera's resolution, its colour and width. */
@RunWith(RobolectricTestRunner.class)
public class DestinationBoxTest extends EngineHarness {
    @Test
    public void overlayDrawsTheBoxGivenAtCreation() {
        Map<String, Object> params = params("DESTINATION_BOX", "QR Code");
        params.put("DESTINATION_BOX_BORDER_COLOR", "FF00FF00");
        params.put("DESTINATION_BOX_BORDER_WIDTH", 10);
        params.put("DESTINATION_BOX_BORDER_SQUARE", "RECTANGLE");
        OverlayView overlay = create(params).overlay;
        // RECTANGLE gives 600 by 450, centred in a 1080 by 1920 view: left (1080 - 600) / 2 = 240
        // and top (1920 - 450) / 2 = 735.
        assertBox(overlay, 240, 735, 840, 1185, 0xFF00FF00, 10);

        params.put("DESTINATION_BOX_BORDER_COLOR", "#00FF00");
        params.put("DESTINATION_BOX_BORDER_WIDTH", -1);
        params.remove("DESTINATION_BOX_BORDER_SQUARE");
        // #00FF00 fails the hex parse and gives magenta, a width of -1 ends with stroke 4, and
        // without the square key the box is 600 square, so top (1920 - 600) / 2 = 660.
        assertBox(create(params).overlay, 240, 660, 840, 1260, -65281, 4);
    }

    /** setColor: a failed parse resets to magenta, a value cast to Integer.MAX_VALUE keeps the colour. */
    @Test
    public void overlayColourAndWidthRules() {
        // An overlay built without attributes is drawn with its default empty bounds.
        OverlayView overlay = new OverlayView(activity, null);
        overlay.setColor("FF0000FF");
        // Once blue is set, both 7FFFFFFF and the empty string leave it in place, and a null width
        // leaves the stroke at 4.
        overlay.setColor("7FFFFFFF");
        overlay.setColor("");
        overlay.setStrokeWidth(null);
        assertBox(overlay, 0, 0, 0, 0, 0xFF0000FF, 4);
        // Unlike the empty string, an unparsable word does reset to magenta, and 0 is accepted as
        // a stroke width.
        overlay.setColor("blue");
        overlay.setStrokeWidth(0);
        assertBox(overlay, 0, 0, 0, 0, -65281, 0);
    }

    /** The sizes for each resolution code, e.g. 1920x1080 gives 600 by 450 (rectangle) or 600. */
    @Test
    public void boxSizerSizesByResolution() {
        // The sizer reads settings through the current controller, so one must be set before
        // sizing.
        a_2.H.g = new Camera1Controller(CameraSettings.CURRENT);
        BoxSizer sizer = new BoxSizer();
        // Each row holds a code, a width and a height, with the short side as width; code 9 is
        // unlisted and gets the 1280x720 sizes.
        int[][] sizes = {{1, 2160, 3840}, {2, 1080, 1920}, {3, 720, 1280}, {4, 360, 640}, {9, 720, 1280}};
        for (int[] size : sizes) {
            CameraSettings.CURRENT.decoderResolution = size[0];
            assertEquals(size[1], sizer.cameraMaxWidth(a_2.H));
            assertEquals(size[2], sizer.cameraMaxHeight(a_2.H));
            // For code 2: 1080 / 360 * 200 = 600 wide, and 1920 / 640 * 150 = 450 tall, or 600
            // when square.
            assertEquals(size[1] / 360f * 200f, sizer.getPreferWidth(a_2.H), 0.001f);
            assertEquals(size[2] / 640f * 150f, sizer.getPreferHeight(a_2.H, false), 0.001f);
            assertEquals(size[1] / 360f * 200f, sizer.getPreferHeight(a_2.H, true), 0.001f);
        }
        // Without a state object, both helpers return zero.
        assertEquals(0f, sizer.getPreferHeight(null, false), 0f);
        assertEquals(0, sizer.cameraMaxWidth(null));
    }

    /** parseColor keeps the low 32 bits; anything else, or a cast to MIN/MAX_VALUE, gives magenta. */
    @Test
    public void parseColorRules() {
        BoxSizer sizer = new BoxSizer();
        assertEquals(0xFF00FF00, sizer.parseColor("FF00FF00"));
        // Nine digits keep only the low 32 bits, 00FF00FF, and a short value such as 12 is still
        // valid.
        assertEquals(0x00FF00FF, sizer.parseColor("100FF00FF"));
        assertEquals(0x12, sizer.parseColor("12"));
        // Rejected inputs are null, empty, prefixed forms, values landing on Integer.MAX_VALUE or
        // MIN_VALUE, and a string too long for a long.
        String[] magenta = {null, "", "#FF00FF00", "0xFF", "7FFFFFFF", "80000000", "11223344556677889"};
        for (String colour : magenta) {
            assertEquals(-65281, sizer.parseColor(colour));
        }
    }

    private static void assertBox(OverlayView overlay, int left, int top, int right, int bottom, int colour, int width) {
        float[] box = new float[6];
        Paint[] paint = new Paint[1];
        // The Canvas keeps the arguments of the last drawRoundRect call; if onDraw never makes
        // one, paint[0] stays null and the colour check throws.
        overlay.onDraw(new Canvas() {
            @Override
            public void drawRoundRect(float l, float t, float r, float b, float rx, float ry, Paint p) {
                System.arraycopy(new float[] {l, t, r, b, rx, ry}, 0, box, 0, 6);
                paint[0] = p;
            }
        });
        // The corner radii are expected to be 40 in every case.
        assertArrayEquals(new float[] {left, top, right, bottom, 40f, 40f}, box, 0f);
        assertEquals(colour, paint[0].getColor());
        assertEquals(width, paint[0].getStrokeWidth(), 0f);
    }
}
