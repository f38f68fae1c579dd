/*
 * Drives the capture path under Robolectric. A shutter tap or the camera key asks for a picture,
 * and a manual onDrawFrame stands in for the GL thread. The test then waits for the "Image saved
 * to" toast to learn the file path. The saved JPEG's EXIF orientation, width and GPS tags are read
 * back, along with the viewer intent, the orientation table and StorageHelper.nextFileName.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePictureTest {
	private MainViewActivity activity;
	private StorageHelper settings;

	@Before
	public void launch() throws Exception {
		activity = TestApp.start().get();
		settings = StorageHelper.getInstance(activity);
		// The GL thread's part: the host never gives the view a surface.
		activity.glRenderer.onSurfaceCreated(null, null);
		// A 64x48 surface is why the saved image is expected to be 64 pixels wide.
		activity.glRenderer.onSurfaceChanged(null, 64, 48);
	}

	/** Draws the next frame, as the GL thread would, and waits for the saved file's toast. */
	private String drawAndSave() throws Exception {
		activity.glRenderer.onDrawFrame(null);
		// Up to 500 rounds, each sleeping 10 ms and running 20 ms of main-looper time, until any
		// toast appears. A toast left over from an earlier save would end the wait at once, which
		// is why ShadowToast.reset is called between saves.
		for(int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		String text = ShadowToast.getTextOfLatestToast();
		assertTrue(text, text.startsWith("Image saved to "));
		return text.substring("Image saved to ".length());
	}

	private void tapShutter() {
		List<ImageButton> buttons = TestApp.find(activity.getWindow().getDecorView(), ImageButton.class);
		// In view-tree order the first ImageButton is the shutter.
		buttons.get(0).performClick();
	}

	@Test
	public void shutterTapSavesJpegWithDeviceOrientation() throws Exception {
		// A 90-degree reading goes in through an OrientationTracker wired to the activity; it
		// should come out as ORIENTATION_ROTATE_90.
		new OrientationTracker(activity, activity).onOrientationChanged(90);
		tapShutter();
		String path = drawAndSave();

		assertTrue(path.startsWith(new File(settings.imgStoragePath).getAbsolutePath()));
		assertTrue(path.endsWith(".jpg"));
		ExifInterface exif = new ExifInterface(path);
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
		assertEquals(64, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cameraKeySavesJpegWithDeviceOrientation() throws Exception {
		new OrientationTracker(activity, activity).onOrientationChanged(180);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		String path = drawAndSave();

		assertEquals(ExifInterface.ORIENTATION_ROTATE_180,
				new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
	}

	@Test
	public void locationFixLandsInGpsTagsOnlyWithGeoTagging() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Worked number: 0.515625 degrees times 60 is 30.9375 minutes, and 0.9375 minutes times 60
		// is 56.25 seconds, hence 10/1,30/1,56250/1000. The longitude 20.25 gives 20 degrees, 15
		// minutes, 0 seconds.
		fix.setLatitude(10.515625);
		fix.setLongitude(20.25);
		shadowOf((LocationManager)activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Delivers the posted location update so the activity holds the fix before the tap.
		TestApp.idle();
		tapShutter();
		ExifInterface exif = new ExifInterface(drawAndSave());
		assertEquals("10/1,30/1,56250/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals("20/1,15/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));

		// South and west: the hemispheres go in the reference tags.
		fix.setLatitude(-10.515625);
		fix.setLongitude(-20.25);
		shadowOf((LocationManager)activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		TestApp.idle();
		ShadowToast.reset();
		tapShutter();
		float[] latLong = new float[2];
		assertTrue(new ExifInterface(drawAndSave()).getLatLong(latLong));
		// getLatLong applies the S/W reference tags, so signed results prove the hemispheres were
		// written.
		assertArrayEquals(new float[] { -10.515625f, -20.25f }, latLong, 0.0001f);

		ShadowToast.reset();
		settings.geoTag = false;
		tapShutter();
		exif = new ExifInterface(drawAndSave());
		assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		// With geotagging off only the GPS tags are dropped; orientation is still written.
		assertNotNull(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
	}

	@Test
	public void viewerOpensOnSavedFileWhenSettingIsOn() throws Exception {
		settings.showPreviewInGallery = true;
		tapShutter();
		String path = drawAndSave();

		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("file://" + path, viewer.getDataString());
		assertEquals("image/*", viewer.getType());
	}

	/**
	 * Sets the raw device angle, calls takePicture directly and pops the EXIF orientation value it
	 * appended to the private orientations list, which is read by reflection.
	 */
	private int orientationFor(int deviceOrientation) throws Exception {
		activity.deviceOrientation = deviceOrientation;
		activity.takePicture();
		java.lang.reflect.Field queue = MainViewActivity.class.getDeclaredField("orientations");
		queue.setAccessible(true);
		List<?> orientations = (List<?>)queue.get(activity);
		return (Integer)orientations.remove(orientations.size() - 1);
	}

	@Test
	public void orientationTableForBothDisplayRotations() throws Exception {
		// The angles sit on both sides of each 45-degree boundary. For example, 44 gives 1
		// (normal), 45 gives 6 (rotate 90), 135 gives 3 and 315 wraps back to 1.
		int[] angles = { 0, 44, 45, 134, 135, 224, 225, 314, 315, 359 };
		int[] natural = { 1, 1, 6, 6, 3, 3, 8, 8, 1, 1 };
		int[] turned = { 6, 6, 3, 3, 8, 8, 1, 1, 6, 6 };
		for(int i = 0; i < angles.length; i++)
			assertEquals("angle " + angles[i], natural[i], orientationFor(angles[i]));
		// With the display turned a quarter, every result moves one step, so 0 degrees now gives
		// 6.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		for(int i = 0; i < angles.length; i++)
			assertEquals("turned, angle " + angles[i], turned[i], orientationFor(angles[i]));
	}

	@Test
	public void nextFileNameCountsUpForTakenNames() throws Exception {
		settings.imgStorageFn = "@y-@m-@d_@H@M@S";
		assertTrue(new File(settings.nextFileName("jpg")).getName().matches("\\d{4}-\\d{2}-\\d{2}_\\d{6}\\.jpg"));

		settings.imgStorageFn = "shot";
		String first = settings.nextFileName("jpg");
		assertTrue(first.endsWith("/shot.jpg"));
		new File(first).createNewFile();
		// A name without @COUNTER that is already taken gets a six-digit counter appended,
		// starting at 000001.
		assertTrue(settings.nextFileName("jpg").endsWith("/shot000001.jpg"));

		settings.imgStorageFn = "img_@COUNTER";
		String counted = settings.nextFileName("jpg");
		assertTrue(counted.endsWith("/img_000000.jpg"));
		new File(counted).createNewFile();
		new File(counted.replace("000000", "000001")).createNewFile();
		// With @COUNTER the count starts at 000000 and passes over files that exist, so when
		// 000000 and 000001 are taken the next name is 000002.
		assertTrue(settings.nextFileName("jpg").endsWith("/img_000002.jpg"));
	}
}
