/*
 * Exercises MainViewActivity's camera screen under Robolectric: preview frames handed to the
 * renderer, the zoom slider and its fallback parameters, the flash toggle, focus requests,
 * choosing an effect, a shader that fails to compile, the effect panel, pause and resume, and a
 * camera that cannot be opened. Camera parameters are set on the shadow camera before the app
 * opens it and read back afterwards. Custom shadows replace GLES20 and Camera.open for the cases
 * the default shadows cannot show.
 */
package cool.threesixfiveapps.discocamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
	/** Sets the camera's parameters before the app opens it; the host keeps them per camera. */
	private static void cameraParameters(String... keysAndValues) {
		// Camera 0 is opened, given the keys and values in pairs, and released again so that the
		// app can open it afterwards.
		Camera camera = Camera.open(0);
		Camera.Parameters params = camera.getParameters();
		for(int i = 0; i < keysAndValues.length; i += 2) params.set(keysAndValues[i], keysAndValues[i + 1]);
		camera.setParameters(params);
		camera.release();
	}

	private static MotionEvent touch(int action, float x, float y) {
		// The down time and event time are both now, with no meta state, so callers give only the
		// action and the position.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	private static int flashIconResource(ImageButton button) {
		// The button shows a scaled copy of its icon, so the lookup goes back to the bitmap the
		// copy was made from, then to that bitmap's resource id.
		Bitmap scaled = ((BitmapDrawable)button.getDrawable()).getBitmap();
		return shadowOf(shadowOf(scaled).getCreatedFromBitmap()).getCreatedFromResId();
	}

	@Test
	public void previewFramesAreCopiedForRendererAndBufferQueuedBack() throws Exception {
		ActivityController<MainViewActivity> controller = TestApp.start();
		MainViewActivity activity = controller.get();
		ShadowCamera camera = shadowOf(activity.camera);
		// The count is taken after start, so only the buffer handed back by the callback below is
		// measured.
		int queued = camera.getAddedCallbackBuffers().size();

		byte[] frame = { 1, 2, 3 };
		// A frame is copied into frameCopy and its buffer is queued back to the camera, which adds
		// one buffer.
		camera.invokePreviewCallback(frame);
		assertArrayEquals(frame, activity.frameCopy);
		assertEquals(queued + 1, camera.getAddedCallbackBuffers().size());

		// While the renderer holds the frame lock, the callback skips the copy, so frameCopy keeps
		// the first frame; after pause, frames are ignored altogether.
		activity.glRenderer.getFrameLock().lock();
		camera.invokePreviewCallback(new byte[] { 4, 5, 6 });
		activity.glRenderer.getFrameLock().unlock();
		assertArrayEquals(frame, activity.frameCopy);

		controller.pause();
		activity.onPreviewFrame(new byte[] { 7, 8, 9 }, null);
		assertArrayEquals(frame, activity.frameCopy);
	}

	@Test
	public void zoomSliderTakesCameraRangeAndSetsZoom() throws Exception {
		// The slider takes max-zoom as its range and the current zoom as its progress.
		cameraParameters("zoom-supported", "true", "max-zoom", "30", "zoom", "3");
		MainViewActivity activity = TestApp.start().get();
		VerticalSeekBar slider = activity.zoomSeekBar;
		assertTrue(slider.isShown());
		assertEquals(30, slider.getMax());
		assertEquals(3, slider.getProgress());

		// Top at max: 100 pixels down a 300-pixel slider is 30 - 10.
		slider.layout(0, 0, 40, 300);
		slider.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 100));
		assertEquals(20, activity.camera.getParameters().getZoom());

		// Both 31, one above the maximum, and -1 leave the zoom at 20.
		activity.setZoom(31);
		activity.setZoom(-1);
		assertEquals(20, activity.camera.getParameters().getZoom());
	}

	@Test
	public void zoomFallsBackToTakingPictureZoom() throws Exception {
		// With max-zoom at 0, the slider falls back to the taking-picture keys: its range is 8 and
		// its progress 2. Moving it writes taking-picture-zoom and leaves zoom at 0.
		cameraParameters("zoom-supported", "true", "max-zoom", "0", "taking-picture-zoom-max", "8",
				"taking-picture-zoom", "2");
		MainViewActivity activity = TestApp.start().get();
		assertEquals(8, activity.zoomSeekBar.getMax());
		assertEquals(2, activity.zoomSeekBar.getProgress());

		activity.zoomSeekBar.setProgress(5);
		assertEquals(5, activity.camera.getParameters().getInt("taking-picture-zoom"));
		assertEquals(0, activity.camera.getParameters().getZoom());
	}

	@Test
	public void flashButtonTogglesTorchAndIcon() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		// The second image button in the window is the flash button.
		ImageButton flash = TestApp.find(activity.getWindow().getDecorView(), ImageButton.class).get(1);
		// The host's camera lists no torch mode: the click leaves it as it is.
		flash.performClick();
		assertEquals("auto", activity.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flashoff, flashIconResource(flash));

		// Once torch is in the list of modes, each click switches between off and torch, and the
		// icon follows the mode.
		activity.camera.getParameters().set("flash-mode-values", "off,torch");
		activity.camera.getParameters().setFlashMode("off");
		flash.performClick();
		assertEquals("torch", activity.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flashon, flashIconResource(flash));
		flash.performClick();
		assertEquals("off", activity.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flashoff, flashIconResource(flash));
	}

	@Test
	public void touchAndFocusKeyReleaseAskCameraToFocus() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		ShadowCamera camera = shadowOf(activity.camera);
		View window = activity.getWindow().getDecorView();
		// A touch in the centre of the window asks the camera to focus.
		window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, window.getWidth() / 2, window.getHeight() / 2));
		assertTrue(camera.hasRequestedAutoFocus());

		// The request is cleared first, so the checks show that the focus key asks to focus only
		// on release and not on press.
		activity.camera.cancelAutoFocus();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
		assertFalse(camera.hasRequestedAutoFocus());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
		assertTrue(camera.hasRequestedAutoFocus());
	}

	@Test
	public void choosingEffectMarksItAndHandsShaderToRenderer() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		// pendingShader is private; clearing it by reflection lets the assertion show that the
		// click is what set it.
		Field pendingShader = ShaderRenderer.class.getDeclaredField("pendingShader");
		pendingShader.setAccessible(true);
		pendingShader.set(activity.glRenderer, null);
		activity.effectPanel.setVisibility(View.VISIBLE);

		// A row built after the click carries the green background, so the adapter marks the
		// chosen position. The chosen item itself becomes the renderer's pending shader, and the
		// panel closes.
		View row = activity.effectAdapter.getView(0, null, activity.effectGallery);
		activity.effectGallery.performItemClick(row, 0, 0);
		assertEquals(0, activity.selectedEffect);
		assertEquals(R.drawable.btn_green, shadowOf(activity.effectAdapter.getView(0, null, activity.effectGallery)
				.getBackground()).getCreatedFromResId());
		assertSame(activity.effectAdapter.getItem(0), pendingShader.get(activity.glRenderer));
		assertEquals(View.GONE, activity.effectPanel.getVisibility());
	}

	/** A GL that, as a device's does, rejects a shader without main and finds no attribute in program 0. */
	@Implements(GLES20.class)
	public static class StrictGLES20 {
		/**
		 * Holds the text last passed to glShaderSource, so glGetShaderiv reports success only when
		 * that text contains main.
		 */
		private static String source;
		@Implementation protected static int glCreateShader(int type) { return 1; }
		@Implementation protected static void glShaderSource(int shader, String text) { source = text; }
		@Implementation protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
			params[offset] = source.contains("main") ? 1 : 0;
		}
		@Implementation protected static int glCreateProgram() { return 1; }
		@Implementation protected static void glGetProgramiv(int program, int name, int[] params, int offset) { params[offset] = 1; }
		/**
		 * Any other program finds every attribute at location 0; program 0 finds none.
		 */
		@Implementation protected static int glGetAttribLocation(int program, String name) { return program == 0 ? -1 : 0; }
	}

	@Test
	@Config(shadows = StrictGLES20.class)
	public void effectWhoseShaderFailsToCompileDrawsNothing() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		// The surface is created first, so the renderer builds its programs under these shadows.
		// The broken item is added at position 1 and chosen, and then a frame is drawn.
		activity.glRenderer.onSurfaceCreated(null, null);
		GalleryItem broken = new GalleryItem();
		broken.iconResId = R.drawable.effect_fisheye1;
		broken.shaderSource = "void mian() {}";
		activity.effectAdapter.add(broken);
		activity.effectGallery.performItemClick(null, 1, 1);
		activity.glRenderer.onDrawFrame(null);

		// Going back to effect 0 and drawing again shows that the renderer carries on after the
		// broken shader; the test passes when neither draw throws.
		activity.effectGallery.performItemClick(null, 0, 0);
		activity.glRenderer.onDrawFrame(null);
	}

	@Test
	public void panelTapAndBackCloseOpenPanel() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		activity.effectPanel.setVisibility(View.VISIBLE);
		// A tap on the open panel closes it.
		activity.effectPanel.performClick();
		assertEquals(View.GONE, activity.effectPanel.getVisibility());

		activity.effectPanel.setVisibility(View.VISIBLE);
		// Back with the panel open only closes the panel, and no exit dialog is shown.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.effectPanel.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pauseReleasesCameraAndResumeAfterChildRebuildsScreen() throws Exception {
		ActivityController<MainViewActivity> controller = TestApp.start();
		MainViewActivity activity = controller.get();
		Camera first = activity.camera;
		ShaderRenderer firstRenderer = activity.glRenderer;
		controller.pause();
		// Pause releases the camera and drops both the camera and the renderer.
		assertTrue(shadowOf(first).isReleased());
		assertNull(activity.camera);
		assertNull(activity.glRenderer);

		// With startCameraDirectly false, resume at first leaves one child in the content view.
		// After TestApp.idle the screen is rebuilt as a camera surface, a GL surface and a control
		// layer with two image buttons, with a new renderer, a running preview and the banner
		// shown.
		activity.startCameraDirectly = false;
		controller.resume();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		TestApp.idle();

		assertTrue(shadowOf(activity.camera).isPreviewing());
		assertNotSame(firstRenderer, activity.glRenderer);
		assertTrue(content.getChildAt(0) instanceof SurfaceView);
		assertTrue(content.getChildAt(1) instanceof GLSurfaceView);
		assertEquals(2, TestApp.find(content.getChildAt(2), ImageButton.class).size());
		assertTrue(activity.adView.isShown());
	}

	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			// Every open throws, so the app meets a camera it cannot connect to.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraShowsDialogWhoseOkOpensExitDialog() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		// The app keeps no camera and shows a dialog that cannot be cancelled, and its OK button
		// leads on to the exit dialog.
		assertNull(activity.camera);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Error while connecting to camera hardware"));
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals("Exit App?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
