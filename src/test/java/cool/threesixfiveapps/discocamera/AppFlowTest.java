/*
 * Drives MainViewActivity under Robolectric through flows that cross screens: menu items that
 * start the settings screen and a store page, a setting changed on the settings screen that is
 * saved and then used by a rebuilt renderer, the exit dialog that borrows the banner, loading the
 * banner, location updates that follow resume and pause, and first-start setup. Each test gets its
 * activity from TestApp.start. Results are read through Robolectric shadows, the app's preference
 * file, or fields of the activity.
 */
package cool.threesixfiveapps.discocamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
	/**
	 * Opens the private preference file under the name the app writes to, so a test can check what
	 * was saved apart from the in-memory StorageHelper.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("FisheyeCamera", Context.MODE_PRIVATE);
	}

	@Test
	public void menuOpensSettingsAndStorePageAsChildActivities() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);

		// Each menu item that leaves for another activity clears startCameraDirectly; the intent
		// it started is read from the shadow's record of started activities.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
		assertFalse(activity.startCameraDirectly);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The flag is set to true first, so the next assertion shows that the store item clears it
		// and was not simply still false.
		activity.startCameraDirectly = true;
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_moreapps));
		assertFalse(activity.startCameraDirectly);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
	}

	@Test
	public void settingsScreenWritesBackChangedBoxOnPause() throws Exception {
		ActivityController<MainViewActivity> main = TestApp.start();
		// The test relies on getInstance giving this same StorageHelper to the settings screen,
		// because the change made there is read back through this reference.
		StorageHelper settings = StorageHelper.getInstance(main.get());
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		CheckBoxPreference hqFilter = (CheckBoxPreference)screen.get().findPreference("hqfilter");
		assertTrue(hqFilter.isChecked());
		assertEquals(settings.geoTag, ((CheckBoxPreference)screen.get().findPreference("geotag")).isChecked());

		// The fourth row of the screen is the filtering box.
		screen.get().getListView().performItemClick(null, 3, 3);
		// Pausing the screen writes the toggled box back both to StorageHelper and to the file
		// under hqFiltering; the default of true passed to getBoolean makes a missing key fail the
		// check.
		screen.pause();
		assertFalse(settings.hqFiltering);
		assertFalse(prefs(main.get()).getBoolean("hqFiltering", true));

		// With startCameraDirectly false, pause and resume build a new renderer, which takes its
		// texture filter from the setting that is now off; filter is private, so it is read by
		// reflection.
		main.get().startCameraDirectly = false;
		main.pause().resume();
		TestApp.idle();
		Field filter = ShaderRenderer.class.getDeclaredField("filter");
		filter.setAccessible(true);
		// GL_NEAREST
		assertEquals(9728, filter.get(main.get().glRenderer));
	}

	@Test
	public void exitDialogHoldsBannerAndItsButtonsPutItBackOrExit() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		View cameraScreen = (View)activity.adView.getParent();
		// The quality is changed only in memory, so finding 55 in the file after back shows that
		// back saves the settings before it asks to exit.
		StorageHelper.getInstance(activity).jpegQuality = 55;

		activity.onBackPressed();
		assertEquals(55, prefs(activity).getInt("jpegQuality", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit App?", shadowOf(dialog).getTitle().toString());
		// While the dialog is up, the banner sits in its layoutExit container. The negative button
		// and a cancel both put it back in the camera screen's container, and only the positive
		// button finishes the activity.
		assertEquals(R.id.layoutExit, ((View)activity.adView.getParent()).getId());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertSame(cameraScreen, activity.adView.getParent());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		TestApp.idle();
		assertSame(cameraScreen, activity.adView.getParent());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerStartsHiddenShowsOnceAdArrivesAndLeavingThroughItMarksChild() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		((ViewGroup)activity.adView.getParent()).removeView(activity.adView);
		// The banner has been taken off its parent and its request cleared, so setupAds runs again
		// from nothing and must build a new request itself.
		activity.adRequest = null;
		activity.setupAds(true);
		assertEquals(View.GONE, activity.adView.getVisibility());
		assertNotNull(activity.adRequest);
		// The banner stays GONE until the ad load completes while TestApp.idle runs, and only then
		// is it shown.
		TestApp.idle();
		assertEquals(View.VISIBLE, activity.adView.getVisibility());

		// Leaving the app through the banner clears startCameraDirectly, as the menu items do.
		new MainAdListener(activity).onLeaveApplication(activity.adView);
		assertFalse(activity.startCameraDirectly);
	}

	@Test
	public void locationUpdatesFollowResumeAndPauseAndFixesReloadBanner() throws Exception {
		ActivityController<MainViewActivity> controller = TestApp.start();
		MainViewActivity activity = controller.get();
		ShadowLocationManager locations = shadowOf((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE));
		// Resuming registers exactly one GPS listener, and the pause at the end must remove it.
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		// The banner is hidden first, so the check shows that a fix is stored as lastLocation and
		// also makes the banner visible again.
		activity.adView.setVisibility(View.GONE);
		locations.simulateLocation(fix);
		TestApp.idle();
		assertEquals(48.5, activity.lastLocation.getLatitude(), 0);
		assertEquals(View.VISIBLE, activity.adView.getVisibility());

		// Turning the provider off drops the stored location.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TestApp.idle();
		assertNull(activity.lastLocation);

		controller.pause();
		assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void firstStartIsSavedAndExactTextureModeStartsOnForOneModel() throws Exception {
		MainViewActivity activity = TestApp.start().get();
		// A normal start writes firstStart as false and leaves exactTextureMode off.
		assertFalse(prefs(activity).getBoolean("firstStart", true));
		assertFalse(StorageHelper.getInstance(activity).exactTextureMode);

		// Clearing the file makes the next start a first start again; with the model and maker set
		// through ShadowBuild to the one device the app checks for, that start turns
		// exactTextureMode on.
		prefs(activity).edit().clear().commit();
		ShadowBuild.setModel("GT-N7000");
		ShadowBuild.setManufacturer("samsung");
		activity = TestApp.start().get();
		assertTrue(StorageHelper.getInstance(activity).exactTextureMode);
		assertFalse(prefs(activity).getBoolean("firstStart", true));
	}
}
