/*
 * Follows the live camera route. The home camera button opens CameraFilterFragment2, whose
 * renderer starts from a CameraInput. The test reads its private camera to confirm previewing,
 * feeds it one NV21 preview frame and draws it at the preview size. It then captures in photo mode
 * and expects one new JPEG of the preview width, with the share screen on top.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.videomaker.effects.glitchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.effects.AppPaths;
import cn.ezandroid.ezfilter.camera.CameraInput;

@RunWith(RobolectricTestRunner.class)
public class LiveCameraJobTest {

    @Test
    public void cameraFrameShownCapturedAndShared() throws Exception {
        HomeDriver home = new HomeDriver().grant().click(R.id.imgCameraHome);
        CameraFilterFragment2 screen = (CameraFilterFragment2) home.top();

        CameraInput input = (CameraInput) screen.renderer.getStartPoint();
        Field field = CameraInput.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(input);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 uses 12 bits per pixel: a full-size Y plane plus an interleaved VU plane at quarter
        // resolution. For example, 640x480 needs 460800 bytes, and filling every byte with 128
        // gives a flat mid-grey frame.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
        Bitmap frame = screen.renderer.drawFrame();
        assertEquals(size.width, frame.getWidth());
        assertEquals(size.height, frame.getHeight());

        File dir = new File(AppPaths.baseDir, "GlitchVideoEffects/Photo");
        dir.mkdirs();
        // Names are listed before capture, so only the file this capture adds is counted, whatever
        // earlier runs left behind.
        List<String> before = Arrays.asList(dir.list());
        home.click(R.id.imgSwitchPhoto).click(R.id.imgCamera);
        List<String> saved = new ArrayList<>(Arrays.asList(dir.list()));
        saved.removeAll(before);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).endsWith(".jpg"));
        File photo = new File(dir, saved.get(0));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(size.width, bounds.outWidth);
        assertTrue(home.top() instanceof ShareFragment);
    }
}
