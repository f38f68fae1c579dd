/*
 * Checks how CameraPreview picks a preview size from the camera's list, measured against the
 * static limits MainViewActivity.maxWidth and maxHeight, and how it centres the surface at the
 * aspect of the size it picked.
 */
package cool.threesixfiveapps.discocamera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
	private Activity context;
	private Camera camera;
	private SurfaceView surface;
	private CameraPreview preview;

	@Before
	public void openCamera() throws Exception {
		// The limits are static and these tests change them, so TestApp.reset runs before each
		// test.
		TestApp.reset();
		context = Robolectric.setupActivity(Activity.class);
		camera = Camera.open(0);
		camera.getParameters().set("preview-size-values", "176x144,1280x960,1920x1080,640x480");
		surface = new SurfaceView(context);
		preview = new CameraPreview(context, surface);
	}

	private String chosenSize() {
		Camera.Size size = camera.getParameters().getPreviewSize();
		return size.width + "x" + size.height;
	}

	@Test
	public void choosesLargestSizeBelowLimitsAndRaisesThemToIt() {
		// The last size is the starting pick, not checked against the limits.
		MainViewActivity.maxWidth = 320;
		MainViewActivity.maxHeight = 240;
		// With limits of 320x240, no listed size within them beats the starting 640x480, so that
		// size is kept and the limits rise to it. With 1300x1000, 1280x960 fits and is larger,
		// while 1920x1080 is too wide, so the limits stay as they are.
		preview.startCamera(camera);
		assertEquals("640x480", chosenSize());
		assertEquals(640, MainViewActivity.maxWidth);
		assertEquals(480, MainViewActivity.maxHeight);

		MainViewActivity.maxWidth = 1300;
		MainViewActivity.maxHeight = 1000;
		preview.startCamera(camera);
		assertEquals("1280x960", chosenSize());
		assertEquals(1300, MainViewActivity.maxWidth);
	}

	@Test
	public void exactTextureModeTakesLargestSizeAsLimits() {
		// In exact texture mode the largest listed size, 1920x1080, is taken and becomes the
		// limits.
		StorageHelper.getInstance(context).exactTextureMode = true;
		preview.startCamera(camera);
		assertEquals("1920x1080", chosenSize());
		assertEquals(1920, MainViewActivity.maxWidth);
		assertEquals(1080, MainViewActivity.maxHeight);
	}

	@Test
	public void layoutCentresSurfaceAtPreviewAspect() {
		preview.startCamera(camera);
		// The pick is 4:3. In a 1080x1920 frame the surface is 1080 by 810, with its top at (1920
		// - 810) / 2 = 555; in a 1920x1080 frame it is 1440 by 1080, with its left edge at (1920 -
		// 1440) / 2 = 240.
		preview.layout(0, 0, 1080, 1920);
		assertEquals(555, surface.getTop());
		assertEquals(1365, surface.getBottom());
		assertEquals(1080, surface.getWidth());

		preview.layout(0, 0, 1920, 1080);
		assertEquals(240, surface.getLeft());
		assertEquals(1680, surface.getRight());
		assertEquals(1080, surface.getHeight());
	}
}
