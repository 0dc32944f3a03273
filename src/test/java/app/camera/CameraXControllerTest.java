package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Looper;
import android.util.Size;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.lifecycle.Lifecycle;

import app.barcode.ResultListener;
import app.barcode.ScanningTest;
import app.core.AppContext;

import callbacks.PreviewSurfaceCallback;

import com.codecorp.CameraRuntime;
import com.codecorp.CameraSettings;
import com.codecorp.J_2;
import com.codecorp.a_2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * CameraXController as a_2 makes it. The Application gives CameraX its configuration, as the host
 * app's manifest does on a device. Robolectric's camera delivers no analysis frames, so the
 * analyser is handed one the test builds; the rules run on characteristics set by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraXControllerTest.HostApp.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraXControllerTest {
    public static class HostApp extends Application implements CameraXConfig.Provider {
        @Override
        public CameraXConfig getCameraXConfig() {
            return Camera2Config.defaultConfig();
        }
    }

    static CameraXController controller(CameraSettings s) {
        a_2.H.E = 3;
        a_2.H.c();
        CameraXController c = (CameraXController) a_2.H.g;
        c.cameraCharacteristics = Camera2ControllerTest.characteristics(1, 0, 90);
        shadowOf(c.cameraCharacteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1080))
                        .addOutputSize(new Size(1280, 960)).addOutputSize(new Size(960, 540)).build());
        return c;
    }

    /** A YUV_420_888 proxy over planes of the given buffers, each with the given row stride. */
    static ImageProxy proxy(int width, int height, int rowStride, Rect crop, byte[] y, byte[] u, byte[] v) {
        ImageProxy.PlaneProxy[] planes = {plane(y, 1, rowStride), plane(u, 2, rowStride), plane(v, 2, rowStride)};
        boolean[] closed = {false};
        return new ImageProxy() {
            public void close() { closed[0] = true; }
            public Rect getCropRect() { return crop; }
            public void setCropRect(Rect rect) { }
            public int getFormat() { return closed[0] ? -1 : ImageFormat.YUV_420_888; }
            public int getHeight() { return height; }
            public int getWidth() { return width; }
            public PlaneProxy[] getPlanes() { return planes; }
            public ImageInfo getImageInfo() { return null; }
            public Image getImage() { return null; }
        };
    }

    static ImageProxy.PlaneProxy plane(byte[] data, int pixelStride, int rowStride) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new ImageProxy.PlaneProxy() {
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return pixelStride; }
            public ByteBuffer getBuffer() { return buffer; }
        };
    }

    @Test
    public void bindsAnalysesFrameAndUnbinds() throws Exception {
        CameraSettings s = Camera1ControllerTest.reset();
        // The device: one back camera with 16:9 preview (small enough for Robolectric's display)
        // and analysis sizes. CameraX starts once per run, so this test runs first.
        CameraCharacteristics device = Camera2ControllerTest.characteristics(1, 1, 90);
        shadowOf(device).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(320, 180)).addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 180)).addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).build());
        shadowOf((CameraManager) AppContext.get().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", device);
        CameraXController c = controller(s);
        c.startPreview();
        c.startCamera();
        for (int i = 0; i < 100 && c.cameraHandle == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("preview and analysis bound through ProcessCameraProvider", c.cameraHandle);
        assertEquals(Lifecycle.State.RESUMED, c.lifecycleOwner.registry.getCurrentState());
        assertSame(c.previewContainer, c.getPreviewLayout());
        CameraRuntime r = CameraRuntime.INSTANCE;
        r.scanning = true;
        r.frameRequest = 1;
        // The view is laid out at 320x414 and the analysed 1280x720 frame has a QR code in its centre.
        c.previewContainer.layout(0, 0, 320, 414);
        c.previewView.layout(0, 0, 320, 414);
        J_2.e(true);
        a_2.H.u = new ResultListener(null);
        a_2.H.v.clear();
        int pixels = 1280 * 720;
        byte[] y = ScanningTest.frame(1280, 720, new QRCodeWriter().encode("centre", BarcodeFormat.QR_CODE, 240, 240), 640, 360);
        byte[] u = new byte[pixels / 2];
        byte[] v = new byte[pixels / 2];
        Arrays.fill(u, (byte) 11);
        Arrays.fill(v, (byte) 21);
        ImageProxy image = proxy(1280, 720, 1280, new Rect(0, 0, 1280, 720), y, u, v);
        new PreviewSurfaceCallback(c, 1).analyze(image);
        assertEquals("closed", -1, image.getFormat());
        assertEquals(0, r.frameRequest);
        byte[] copied = new byte[pixels * 3 / 2];
        c.imageBuffer.get(copied).rewind();
        assertArrayEquals(Arrays.copyOf(y, pixels), Arrays.copyOf(copied, pixels));
        assertArrayEquals(new byte[] {21, 11}, Arrays.copyOfRange(copied, pixels, pixels + 2));
        // The region is the view's visible area, in its pixels: the whole frame.
        assertEquals(new Rect(0, 0, 320, 414), r.meteringRegion);
        RotationTask task = (RotationTask) Camera1ControllerTest.posted.get(0);
        assertEquals(1280, task.width);
        task.run();
        assertEquals("the decoder asks for the next frame", 1, r.frameRequest);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the centred code is highlighted", 1, a_2.H.v.size());
        assertSame(c.previewContainer, a_2.H.v.get(0).getParent());

        // A new decoder resolution rebinds the camera with an analysis at the new size.
        c.setDecoderResolution(4);
        for (int i = 0; i < 100 && c.cameraHandle == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(new Size(320, 180), c.imageAnalysis.getCurrentConfig().retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION));

        c.stopPreview();
        assertNull(c.getPreviewLayout());
        c.closeCamera();
        assertNull(c.cameraHandle);
        assertEquals(Lifecycle.State.DESTROYED, c.lifecycleOwner.registry.getCurrentState());
    }

    @Test
    public void nv21SizeFocusAndAnalysisRules() throws Exception {
        CameraSettings s = Camera1ControllerTest.reset();
        CameraXController c = controller(s);

        // The crop starts at (2, 2) in luma and (1, 1) in chroma; rows are padded to stride 8.
        byte[] y = new byte[32];
        byte[] u = new byte[13];
        byte[] v = new byte[13];
        for (int i = 0; i < 32; i++) {
            y[i] = (byte) i;
        }
        for (int i = 0; i < 13; i++) {
            u[i] = (byte) (100 + i);
            v[i] = (byte) (200 + i);
        }
        assertArrayEquals(new byte[] {18, 19, 20, 21, 26, 27, 28, 29, (byte) 210, 110, (byte) 212, 112},
                CameraXController.yuv420ToNv21(proxy(6, 4, 8, new Rect(2, 2, 6, 4), y, u, v)));

        // Only 16:9 sizes count: for 1280x720, 960x540 (500 off) beats 1920x1080 (1000 off).
        assertEquals(new Size(960, 540), c.chooseOptimalSize(1280, 720));
        shadowOf(c.cameraCharacteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        assertNull(c.chooseOptimalSize(1280, 720));
        // Then the analysis targets the requested resolution itself.
        s.resolution = 3;
        assertEquals(new Size(1280, 720), c.createImageAnalysis(5).getCurrentConfig().retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION));

        assertEquals(new Size(3840, 2160), CameraXController.getResolutionSize(1));
        assertEquals(new Size(1920, 1080), CameraXController.getResolutionSize(2));
        assertEquals(new Size(1280, 720), CameraXController.getResolutionSize(3));
        assertEquals(new Size(640, 360), CameraXController.getResolutionSize(4));

        // A back sensor at 90 on an unrotated display gives 90; focus 2 needs more than LEGACY.
        assertEquals(90, c.getDisplayOrientation());
        assertTrue(c.setFocus(2));
        assertEquals(2, s.focusMode);
        c.cameraCharacteristics = Camera2ControllerTest.characteristics(1, 2, 90);
        assertFalse(c.setFocus(2));
        // With no bound camera and no characteristics, focus 2 is refused.
        c.cameraCharacteristics = null;
        assertFalse(c.setFocus(2));

        // Fixed exposure turns AE off with the stored time, at the 16:9 size nearest 1280x720
        // (1920x1080 and 640x360 tie; the earlier stays); focus 2 at 10 inches (3.94 diopters) is
        // clamped to the lens's 2.
        c.cameraCharacteristics = Camera2ControllerTest.characteristics(1, 0, 90);
        s.exposureTime = 5000000L;
        s.focusDistance = 10f;
        s.resolution = 3;
        ImageAnalysis analysis = c.createImageAnalysis(1);
        assertEquals(0, option(analysis, CaptureRequest.CONTROL_AE_MODE));
        assertEquals(5000000L, option(analysis, CaptureRequest.SENSOR_EXPOSURE_TIME));
        assertEquals(new Size(1920, 1080), analysis.getCurrentConfig().retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION));
        assertEquals(2f, option(c.createImageAnalysis(4), CaptureRequest.LENS_FOCUS_DISTANCE));
    }

    static Object option(ImageAnalysis analysis, CaptureRequest.Key<?> key) {
        return analysis.getCurrentConfig().retrieveOption(Camera2ImplConfig.createCaptureRequestOption(key));
    }
}
