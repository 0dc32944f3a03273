/*
 * Robolectric tests check Camera1Controller against shadow cameras: one test opens, previews,
 * takes one frame and closes, and the other checks orientation, zoom, focus, exposure and
 * camera-choice rules. Each test starts with reset(), which Camera2ControllerTest also calls.
 * reset() restores the values that controllers read from CameraSettings.CURRENT and
 * CameraRuntime.INSTANCE, and swaps in a processing handler that stores posted runnables instead
 * of running them. The test then runs a stored task by hand and checks what the decoder asks for
 * next. setUp registers camera id 0 as front at 270 degrees and id 1 as back at 90 degrees.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.core.AppContext;

import com.codecorp.CameraRuntime;
import com.codecorp.CameraSettings;
import com.codecorp.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class Camera1ControllerTest {
    /** Runnables posted to the processing handler, kept instead of run. */
    static final List<Runnable> posted = new ArrayList<>();

    /** Resets what the controllers share: context, permission, settings, runtime. */
    static CameraSettings reset() {
        // CameraSettings.CURRENT and CameraRuntime.INSTANCE are single shared objects, so values
        // left by an earlier test would otherwise carry into the next.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.set(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraSettings s = CameraSettings.CURRENT;
        // The exposure-compensation preference that the tests write under
        // "custom_exposure_comp_val" lives in this store.
        s.preferences = app.getSharedPreferences("test", Context.MODE_PRIVATE);
        s.editor = s.preferences.edit();
        // Both conditions are opened so that each test starts with them open, whatever an earlier
        // close left behind.
        s.closeCondition.open();
        s.cameraClosedLatch.open();
        // In these tests cameraFacing 1 picks the back camera (id 1) and 2 picks the front one (id
        // 0).
        s.cameraFacing = 1;
        s.zoom = 1f;
        s.focusMode = 1;
        s.whiteBalanceEnabled = false;
        CameraRuntime r = CameraRuntime.INSTANCE;
        // Robolectric ends the threads of an earlier test; a_2.b() starts the camera thread.
        r.cameraThread = null;
        a_2.H.b();
        a_2.H.g = null;
        r.scanning = false;
        // With frameRequest at 0 no frame is taken until a test sets it to 1.
        r.frameRequest = 0;
        posted.clear();
        // Handler.post wraps the runnable as the message callback and passes it through
        // sendMessageAtTime, so each posted task is stored here and never runs on the main looper.
        // The true returned by add reports the post as accepted.
        r.processingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return posted.add(msg.getCallback());
            }
        };
        return s;
    }

    static void idleCameraThread() {
        // Work queued on the camera thread, such as stopping the preview or releasing the camera,
        // only runs when its looper is idled here. reset() must have run first so that
        // cameraThread exists.
        shadowOf(CameraRuntime.INSTANCE.cameraThread.getLooper()).idle();
    }

    static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Before
    public void setUp() {
        // Clearing first also drops the id 2 camera that orientationZoomFocusAndExposureRules
        // adds.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
    }

    @Test
    public void opensPreviewsCopiesFrameAndCloses() {
        CameraSettings s = reset();
        s.decoderResolution = 2;
        a_2.H.E = 1;
        a_2.H.c();
        Camera1Controller c = (Camera1Controller) a_2.H.g;
        assertSame(c, s.controller);

        // With cameraFacing 1 from reset(), the back camera (id 1) is expected to open.
        c.startCamera();
        Camera camera = c.camera;
        assertEquals("the back camera", 1, c.cameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The device's zoom and ISO tables, and the values to apply.
        Camera.Parameters p = camera.getParameters();
        // The ratios are in hundredths (100 is 1.00x), and max-zoom 3 is the index of the last
        // ratio.
        p.set("zoom-ratios", "100,125,160,200");
        p.set("max-zoom", 3);
        p.set("iso-values", "auto,100,200");
        s.zoom = 1.5f;
        s.flashMode = 2;
        s.whiteBalanceEnabled = true;
        s.whiteBalanceMode = "daylight";
        s.editor.putInt("custom_exposure_comp_val", 9).commit();

        RelativeLayout layout = c.startPreview();
        assertSame(layout, c.getPreviewLayout());
        assertTrue(layout.getChildAt(0) instanceof SurfacePreview);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // 1.5x is 150, which lies 10 from 160 and 25 from 125.
        assertEquals("1.5x is index 2 (1.6x)", 2, p.getZoom());
        assertEquals("torch", p.getFlashMode());
        assertEquals("daylight", p.getWhiteBalance());
        assertEquals("9 clamped to the range -6..6", 6, s.exposureCompensation);
        assertEquals(6, p.getExposureCompensation());

        s.isoValue = "200";
        c.setSensitivityBoost();
        assertEquals("200", c.getSensitivityBoostValue());
        assertEquals(Arrays.asList("auto", "100", "200"), c.getIsoValues());

        // A requested frame: its luminance is copied and handed to the decoder.
        CameraRuntime r = CameraRuntime.INSTANCE;
        r.scanning = true;
        r.frameRequest = 1;
        // 640*480*3/2 is 460800 bytes, of which the first 307200 are luminance. The (byte)(i*7)
        // pattern makes a copy from a wrong offset fail the comparison.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 7);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(0, r.frameRequest);
        assertEquals(1, posted.size());
        RotationTask task = (RotationTask) posted.get(0);
        assertEquals(640, task.width);
        assertEquals(480, task.height);
        byte[] copied = new byte[640 * 480];
        // get copies the first 307200 bytes and moves the buffer's position, and rewind sets it
        // back to 0 for the task run below.
        c.frameBuffer.get(copied).rewind();
        assertArrayEquals(Arrays.copyOf(frame, 640 * 480), copied);
        // The task was only stored by the handler, so it runs here by hand.
        task.run();
        assertEquals("the decoder asks for the next frame", 1, r.frameRequest);

        c.stopPreview();
        // stopPreview's work is queued on the camera thread, so the preview is only seen as
        // stopped after idling.
        idleCameraThread();
        assertFalse(shadowOf(camera).isPreviewing());

        c.closeCamera();
        idleCameraThread();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(c.camera);
        assertTrue(s.closeCondition.block(0));
    }

    @Test
    public void orientationZoomFocusAndExposureRules() {
        CameraSettings s = reset();
        Camera1Controller c = new Camera1Controller(s);
        // Back sensor 90 on an unrotated display gives 90; front 270 with display 90 gives 0.
        c.cameraId = 1;
        // (90 - 0 + 360) % 360 = 90.
        assertEquals(90, c.getDisplayOrientation());
        WindowManager wm = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        c.cameraId = 0;
        // A front sensor adds the display rotation and mirrors: (270 + 90) % 360 = 0, then (360 -
        // 0) % 360 = 0.
        assertEquals(0, c.getDisplayOrientation());

        // Only the front camera is wanted.
        s.cameraFacing = 2;
        assertTrue(c.openCamera());
        assertEquals(0, c.cameraId);
        Camera.Parameters p = c.camera.getParameters();

        // Zoom: a ratio outside the table is ignored; 1.234x truncates to 123, index 1 (1.25x).
        p.set("zoom-ratios", "100,125,160");
        p.set("max-zoom", 2);
        // 5x is 500, above the last ratio of 160, so the zoom index stays 0.
        c.setZoom(5f);
        assertEquals(0, p.getZoom());
        // 1.234 * 100 = 123.4 truncates to 123, which is 2 from 125 and 23 from 100. s.zoom still
        // keeps the requested 1.234.
        c.setZoom(1.234f);
        assertEquals(1, p.getZoom());
        assertEquals(1.234f, s.zoom, 0f);

        // Focus 1 falls back to continuous-video; 2 is not handled.
        c.focusModes = Arrays.asList("auto", "continuous-video");
        assertTrue(c.setFocus(1));
        assertEquals("continuous-video", p.getFocusMode());
        assertFalse(c.setFocus(2));
        c.focusModes = Arrays.asList("auto", "continuous-picture");
        assertTrue(c.setFocus(1));
        assertEquals("continuous-picture", p.getFocusMode());

        // Exposure below the range is clamped to its minimum; a {0, 0} range writes nothing.
        s.editor.putInt("custom_exposure_comp_val", -9).commit();
        // -9 is read from the preference during startPreview and lands at the minimum of -6.
        c.startPreview();
        assertEquals(-6, p.getExposureCompensation());
        // With both limits at 0, setExposureCompensation leaves the earlier -6 in place.
        p.set("min-exposure-compensation", 0);
        p.set("max-exposure-compensation", 0);
        s.exposureCompensation = 2;
        c.setExposureCompensation();
        assertEquals(-6, p.getExposureCompensation());
        c.closeCamera();
        // Idling lets the release finish before the camera is opened again below.
        idleCameraThread();

        // With two front cameras, the first that opens is kept and the other is not opened.
        ShadowCamera.addCameraInfo(2, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        assertTrue(c.openCamera());
        assertEquals(0, c.cameraId);
        // The last opened id stays 0, which shows that the added front camera, id 2, was never
        // opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        c.closeCamera();
        idleCameraThread();
    }
}
