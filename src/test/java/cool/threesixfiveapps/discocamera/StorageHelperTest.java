/*
 * Checks that StorageHelper settings survive saveSettings and a fresh load from the
 * "FisheyeCamera" preferences, and how the user id behaves before anything is saved. TestApp.reset
 * drops the cached helper, so each getInstance after it loads again.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {
	private Context context;

	@Before
	public void clear() throws Exception {
		TestApp.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void savedValuesAreWhatANewHelperReadsAndOtherKeysGo() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("FisheyeCamera", Context.MODE_PRIVATE);
		// StorageHelper does not write this key. The last assertion shows that saveSettings
		// removes keys it does not own rather than merging with them.
		prefs.edit().putString("stale", "old").commit();
		StorageHelper settings = StorageHelper.getInstance(context);
		settings.firstStart = false;
		settings.geoTag = false;
		settings.showMiniViewfinder = true;
		settings.jpegQuality = 95;
		settings.imgStorageFn = "shot_@COUNTER";
		settings.saveSettings(context);

		TestApp.reset();
		StorageHelper loaded = StorageHelper.getInstance(context);
		assertFalse(loaded.firstStart);
		assertFalse(loaded.geoTag);
		assertTrue(loaded.showMiniViewfinder);
		// hqFiltering is never set in this test, so the true read back here is the helper's
		// default, which was saved along with the rest.
		assertTrue(loaded.hqFiltering);
		assertEquals(95, loaded.jpegQuality);
		assertEquals("shot_@COUNTER", loaded.imgStorageFn);
		assertEquals(settings.imgStoragePath, loaded.imgStoragePath);
		assertEquals(settings.userId, loaded.userId);
		assertFalse(prefs.contains("stale"));
	}

	@Test
	public void userIdIsNewHexDigestOnEachLoadUntilSaved() throws Exception {
		String first = StorageHelper.getInstance(context).userId;
		// 32 lowercase hex characters, the shape of a hex digest.
		assertTrue(first.matches("[0-9a-f]{32}"));
		TestApp.reset();
		// Nothing was saved, so the reload makes up a different id.
		assertNotEquals(first, StorageHelper.getInstance(context).userId);
	}
}
