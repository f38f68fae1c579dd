/*
 * Launch and lookup helpers for the Robolectric tests. reset nulls the StorageHelper singleton and
 * puts MainViewActivity's size limits back to 1024. start calls reset, drives the activity to
 * visible and idles the main looper. find collects the views of one type in a tree.
 */
package cool.threesixfiveapps.discocamera;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, after clearing the static state that outlives a test in
 * the host's class loader.
 */
final class TestApp {
	static void reset() throws Exception {
		Field instance = StorageHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// With the private static set to null, the next getInstance builds a new helper from the
		// stored preferences.
		instance.set(null, null);
		MainViewActivity.maxWidth = 1024;
		MainViewActivity.maxHeight = 1024;
	}

	static ActivityController<MainViewActivity> start() throws Exception {
		reset();
		ActivityController<MainViewActivity> controller =
				Robolectric.buildActivity(MainViewActivity.class).create().start().resume().visible();
		// Runs what the launch posted to the main looper before any test looks at the activity.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Adds the parent before its children, depth first, so results follow the layout's child
		// order.
		if(type.isInstance(root)) found.add(type.cast(root));
		if(root instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
				found.addAll(find(((ViewGroup)root).getChildAt(i), type));
		return found;
	}
}
