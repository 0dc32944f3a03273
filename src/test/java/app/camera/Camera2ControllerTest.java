/*
 * Robolectric tests check Camera2Controller, sharing reset() and the stored-task handler from
 * Camera1ControllerTest. ShadowReader and FakeImage supply the YUV image that the controller's
 * image listener reads. characteristics() builds the camera descriptions that both this class and
 * CameraXControllerTest use. The first test adds cameras to the CameraManager, opens one, triggers
 * session setup through the preview's texture listener, checks the capture request, copies one
 * image and tears down. The second test calls the size, orientation, focus and capture-result
 * rules directly.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import app.core.AppContext;

import com.codecorp.CameraRuntime;
import com.codecorp.CameraSettings;
import com.codecorp.a_2;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Robolectric's camera2 delivers no YUV images (its ImageReader images have no planes), so the
 * reader here hands out an image built in the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Camera2ControllerTest.ShadowReader.class)
public class Camera2ControllerTest {
    @Implements(ImageReader.class)
    public static class ShadowReader extends ShadowImageReader {
        static Image next;

        @Implementation
        protected Image acquireNextImage() {
            return next;
        }
    }

    /** A YUV_420_888 image over the given planes (buffer, row stride, pixel stride each). */
    static final class FakeImage extends Image {
        final int width;
        final int height;
        final Rect crop;
        final Plane[] planes;
        boolean closed;

        /**
         * The varargs come in triples of byte[], Integer row stride and Integer pixel stride, one
         * per plane. Elements past the last full triple are ignored, and other types fail with
         * ClassCastException. Each buffer wraps the test's array without copying.
         */
        FakeImage(int width, int height, Rect crop, Object... planes) {
            this.width = width;
            this.height = height;
            this.crop = crop;
            this.planes = new Plane[planes.length / 3];
            for (int i = 0; i < this.planes.length; i++) {
                ByteBuffer buffer = ByteBuffer.wrap((byte[]) planes[3 * i]);
                int rowStride = (Integer) planes[3 * i + 1];
                int pixelStride = (Integer) planes[3 * i + 2];
                this.planes[i] = new Plane() {
                    public int getRowStride() { return rowStride; }
                    public int getPixelStride() { return pixelStride; }
                    public ByteBuffer getBuffer() { return buffer; }
                };
            }
        }

        public int getFormat() { return ImageFormat.YUV_420_888; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Rect getCropRect() { return crop; }
        public Plane[] getPlanes() { return planes; }
        /**
         * The flag lets a test check that the listener closed the image after copying it.
         */
        public void close() { closed = true; }
    }

    /**
     * LENS_FACING 0 is front and 1 is back. Hardware level 0 is LIMITED, 1 FULL and 2 LEGACY. The
     * map offers three sizes in its default format and only 640x360 as YUV_420_888. The 4000x3000
     * active array is the base for the zoom crop. AF modes 0, 1, 3 and 4 are OFF, AUTO,
     * CONTINUOUS_VIDEO and CONTINUOUS_PICTURE. Exposure time runs from 1000 ns to 100 ms, and 2
     * diopters is the lens's closest focus.
     */
    static CameraCharacteristics characteristics(int facing, int level, int sensor) {
        CameraCharacteristics ch = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = shadowOf(ch);
        sc.set(CameraCharacteristics.LENS_FACING, facing);
        sc.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, level);
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, sensor);
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(640, 480)).addOutputSize(new Size(640, 360))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 360)).build());
        sc.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        sc.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        sc.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 2));
        sc.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1, 3, 4});
        sc.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(1000L, 100000000L));
        sc.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 2f);
        return ch;
    }

    @Test
    public void opensStartsSessionCopiesImageAndReleases() {
        CameraSettings s = Camera1ControllerTest.reset();
        CameraManager manager = (CameraManager) AppContext.get().getSystemService(Context.CAMERA_SERVICE);
        // With cameraFacing 1 from reset(), camera "1" (back, FULL, sensor 90) is the one the
        // assertion below expects.
        shadowOf(manager).addCamera("0", characteristics(0, 0, 270));
        shadowOf(manager).addCamera("1", characteristics(1, 1, 90));
        s.zoom = 2f;
        s.whiteBalanceEnabled = true;
        s.whiteBalanceMode = "CONTROL_AWB_MODE_DAYLIGHT";
        s.exposureCompensation = 2;
        a_2.H.E = 2;
        a_2.H.c();
        Camera2Controller c = (Camera2Controller) a_2.H.g;

        assertTrue("waits for the device callback", c.openCamera());
        assertNotNull(c.cameraDevice);
        assertEquals(Integer.valueOf(1), c.cameraCharacteristics.get(CameraCharacteristics.LENS_FACING));

        c.startPreview();
        // No real surface arrives in Robolectric, so the texture is attached by hand and the
        // listener is told it is available at 1080x1920. Idling the camera thread then runs the
        // session setup that was queued there.
        c.previewView.setSurfaceTexture(new SurfaceTexture(0));
        c.previewView.getSurfaceTextureListener().onSurfaceTextureAvailable(c.previewView.getSurfaceTexture(), 1080, 1920);
        Camera1ControllerTest.idleCameraThread();
        assertEquals(new Size(640, 360), c.previewSize);
        assertEquals(new Size(640, 360), s.previewSize);
        assertNotNull("configured", c.captureSession);
        assertEquals(640, c.imageReader.getWidth());
        CaptureRequest.Builder b = c.captureRequestBuilder;
        // At 2x the crop is 2000x1500, centred on 4000x3000: left (4000-2000)/2 = 1000, top
        // (3000-1500)/2 = 750.
        assertEquals("2x of 4000x3000", new Rect(1000, 750, 3000, 2250), b.get(CaptureRequest.SCALER_CROP_REGION));
        // AF mode 4 is CONTINUOUS_PICTURE, AWB 5 is DAYLIGHT and AE 1 is ON.
        assertEquals(Integer.valueOf(4), b.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(Integer.valueOf(5), b.get(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals(Integer.valueOf(1), b.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(Integer.valueOf(2), b.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        s.sensitivityBoost = "400";
        c.setSensitivityBoost();
        assertEquals("400", c.getSensitivityBoostValue());
        // Setting a sensitivity turns AE off (0), so the chosen ISO is not overridden.
        assertEquals(Integer.valueOf(0), b.get(CaptureRequest.CONTROL_AE_MODE));

        // A requested 4x2 image: luma, then V and U interleaved, copied into one buffer.
        CameraRuntime r = CameraRuntime.INSTANCE;
        r.scanning = true;
        r.frameRequest = 1;
        // Y is 4x2 with row stride 4. U and V hold one 2x1 chroma row each, with pixel stride 2,
        // so only bytes 0 and 2 of each are samples.
        FakeImage image = new FakeImage(4, 2, new Rect(0, 0, 4, 2),
                new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 4, 1,
                new byte[] {11, 12, 13}, 4, 2,
                new byte[] {21, 22, 23}, 4, 2);
        ShadowReader.next = image;
        c.imageListener.onImageAvailable(c.imageReader);
        assertTrue(image.closed);
        assertEquals(0, r.frameRequest);
        // Camera2 posts an ImageSaveTask, where Camera1 posted a RotationTask.
        ImageSaveTask task = (ImageSaveTask) Camera1ControllerTest.posted.get(0);
        assertEquals(4, task.width);
        byte[] copied = new byte[12];
        c.imageBuffer.get(copied).rewind();
        // 4*2*3/2 = 12 bytes: the 8 luma bytes, then V and U alternating as V0 U0 V1 U1 = 21, 11,
        // 23, 13. 12 and 22 are skipped by the pixel stride.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 21, 11, 23, 13}, copied);
        task.run();
        assertEquals("the decoder asks for the next frame", 1, r.frameRequest);

        c.stopPreview();
        Camera1ControllerTest.idleCameraThread();
        // Stopping clears both the session and the reader once the camera thread has run.
        assertNull(c.captureSession);
        assertNull(c.imageReader);
        c.closeCamera();
        Camera1ControllerTest.idleCameraThread();
        assertNull(c.cameraDevice);
        assertTrue(s.cameraClosedLatch.block(0));
    }

    @Test
    public void sizeOrientationFocusAndCaptureResultRules() throws Exception {
        CameraSettings s = Camera1ControllerTest.reset();
        Camera2Controller c = new Camera2Controller(s);

        // Same area at the ratio; a ratio above 1 is inverted; ties keep the earlier size.
        Size[] sizes = {new Size(1280, 720), new Size(1920, 1080), new Size(640, 480)};
        // Only 1920x1080 matches exactly; 1920*1080 is the target area at ratio 9/16 = 0.5625.
        assertEquals(new Size(1920, 1080), Camera2Controller.getClosestPreviewSize(sizes, new Size(1920, 1080), 0.5625));
        // The portrait target with ratio 16/9 is expected to resolve to the same landscape size.
        assertEquals(new Size(1920, 1080), Camera2Controller.getClosestPreviewSize(sizes, new Size(1080, 1920), 1.0 / 0.5625));
        // Both sizes have area 921600, and the tie keeps the first in the array.
        assertEquals(new Size(1280, 720), Camera2Controller.getClosestPreviewSize(
                new Size[] {new Size(1280, 720), new Size(720, 1280)}, new Size(1000, 1000), 1.0));
        assertNull(Camera2Controller.getClosestPreviewSize(new Size[0], new Size(1, 1), 1.0));

        // Front sensor 270 with display 90 gives 0; back 90 with display 270 gives 180.
        WindowManager wm = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        c.cameraCharacteristics = characteristics(0, 0, 270);
        // (270 + 90) % 360 = 0, mirrored to (360 - 0) % 360 = 0.
        assertEquals(0, c.getDisplayOrientation());
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        c.cameraCharacteristics = characteristics(1, 1, 90);
        // (90 - 270 + 360) % 360 = 180.
        assertEquals(180, c.getDisplayOrientation());

        // Focus 2 at 10 inches is 3.94 diopters, clamped to the lens's 2; LEGACY has no distance.
        c.captureRequestBuilder = new CaptureRequest.Builder(
                new android.hardware.camera2.impl.CameraMetadataNative(), false, -1, "0", null);
        // 10 inches is 0.254 m, and 1 / 0.254 ≈ 3.94 diopters. That is above the lens's 2, so 2 is
        // written with AF mode 0 (OFF).
        s.focusDistance = 10f;
        assertTrue(c.setFocus(2));
        assertEquals(2f, c.captureRequestBuilder.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
        assertEquals(Integer.valueOf(0), c.captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
        // Level 2 is LEGACY, where focus 2 is refused and focus 1 still gives CONTINUOUS_PICTURE
        // (4).
        c.cameraCharacteristics = characteristics(1, 2, 90);
        assertFalse(c.setFocus(2));
        assertTrue(c.setFocus(1));
        assertEquals(Integer.valueOf(4), c.captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE));

        // Type 1 copies the AE results into fixed values and keeps the compensation.
        CaptureResult result = ShadowCaptureResult.newCaptureResult();
        // ISO 320, exposure 5,000,000 ns (5 ms), compensation -2, and AF state 4, which is
        // FOCUSED_LOCKED.
        shadowOf(result).set(CaptureResult.SENSOR_SENSITIVITY, 320);
        shadowOf(result).set(CaptureResult.SENSOR_EXPOSURE_TIME, 5000000L);
        shadowOf(result).set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, -2);
        shadowOf(result).set(CaptureResult.CONTROL_AF_STATE, 4);
        s.autoFocusing = true;
        // With type 1, the ISO and exposure time are copied into the settings and the request, and
        // AE stays off (0).
        Camera2Controller.onCaptureResult(c, result, 1);
        assertEquals("320", s.sensitivityBoost);
        assertEquals(5000000L, s.exposureTime);
        assertEquals(Long.valueOf(5000000L), c.captureRequestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        assertEquals("AE stays off for the fixed values", Integer.valueOf(0), c.captureRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE));
        // The compensation is saved under the same preference key that the Camera1 tests set, and
        // it is also written into the request.
        assertEquals(-2, s.preferences.getInt("custom_exposure_comp_val", 0));
        assertEquals(Integer.valueOf(-2), c.captureRequestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertFalse("focus locked", s.autoFocusing);
    }
}
