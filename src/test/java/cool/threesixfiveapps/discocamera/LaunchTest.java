/*
 * Starts MainViewActivity the way a launcher would, then checks what a fresh launch leaves behind.
 * The camera is previewing, the window holds exactly two image buttons (shutter, then flash
 * toggle), both are shown, and the effect panel is gone.
 */
package cool.threesixfiveapps.discocamera;

import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchOpensCameraAndShowsShutterAndFlashButtons() throws Exception {
		MainViewActivity activity = TestApp.start().get();

		assertTrue(shadowOf(activity.camera).isPreviewing());
		// The order of the buttons follows TestApp.find's depth-first walk, so indexes 0 and 1
		// rely on the layout's child order.
		List<ImageButton> buttons = TestApp.find(activity.getWindow().getDecorView(), ImageButton.class);
		assertEquals(2, buttons.size());
		assertTrue(shadowOf(buttons.get(0)).getOnClickListener() instanceof ActivityClickListener);
		assertTrue(shadowOf(buttons.get(1)).getOnClickListener() instanceof FlashToggleListener);
		assertTrue(buttons.get(0).isShown() && buttons.get(1).isShown());
		assertEquals(View.GONE, activity.effectPanel.getVisibility());
	}
}
