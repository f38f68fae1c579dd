/*
 * Checks HorizontalListView under Robolectric with a list 300 by 100 pixels wide and items 100
 * pixels wide. It covers which views are added and removed as the list scrolls, how taps and long
 * presses map to adapter positions, flings that run to the end, and layout after the adapter's
 * data changes or is invalidated. Touch timestamps are kept in step with the main looper, which is
 * run so that posted layouts and gesture timeouts take place.
 */
package cool.threesixfiveapps.discocamera;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
	/** count items, 100 pixels wide each, with ids 100 + position. */
	private static final class Items extends BaseAdapter {
		/**
		 * Tests change count and then notify the adapter, so the list sees a different number of
		 * items.
		 */
		int count = 10;

		public int getCount() { return count; }

		public Object getItem(int position) { return position; }

		public long getItemId(int position) { return 100 + position; }

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = new View(parent.getContext());
			view.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}
	}

	private final Items items = new Items();
	private HorizontalListView list;
	private final List<String> reported = new ArrayList<String>();
	private long time;

	@Before
	public void show() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new HorizontalListView(activity, null);
		list.setAdapter(items);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				reported.add("click " + position + " " + id);
			}
		});
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				reported.add("selected " + position + " " + id);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				reported.add("long " + position + " " + id);
				return true;
			}
		});
		// At 300 pixels wide the list shows three items, and run(0) carries out the first layout.
		activity.setContentView(list, new ViewGroup.LayoutParams(300, 100));
		run(0);
	}

	/** Runs the main looper for millis; the next touch comes after it. */
	private void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// time restarts from the clock after the looper has run, so each touch's delay counts from
		// that point.
		time = SystemClock.uptimeMillis();
	}

	private void touch(int action, float x, long after) {
		time += after;
		// Every touch is at height 50, inside the 100-pixel list.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 50, 0));
	}

	/** A slow drag from x 250 to x 100 that ends without a fling. */
	private void dragLeft150() {
		touch(MotionEvent.ACTION_DOWN, 250, 0);
		// The 500 ms held still before release leaves no velocity for a fling.
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 500);
		touch(MotionEvent.ACTION_UP, 100, 500);
		run(1000);
	}

	private List<Integer> childLefts() {
		List<Integer> lefts = new ArrayList<Integer>();
		for(int i = 0; i < list.getChildCount(); i++) lefts.add(list.getChildAt(i).getLeft());
		return lefts;
	}

	@Test
	public void scrollBringsInViewsThatComeIntoSightAndDropsThoseThatLeave() {
		// At scroll offset 150, item 1 starts at 100 - 150 = -50, and leftViewIndex 0 is the
		// position just left of it; a drag reports no click, selection or long press.
		assertEquals("[0, 100, 200]", childLefts().toString());
		assertEquals(-1, list.leftViewIndex);

		dragLeft150();
		// Item 0 has left the sight; items 3 and 4 have come in.
		assertEquals(0, list.leftViewIndex);
		assertEquals("[-50, 50, 150, 250]", childLefts().toString());
		assertTrue(reported.isEmpty());
	}

	@Test
	public void tapAndLongPressReportAdapterPositionAfterScroll() {
		dragLeft150();
		// After the 150-pixel scroll, x 60 lands on the child at 50, which is position 2 (150 + 60
		// = 210 over 100-pixel items) with id 102; a tap reports a click and then a selection.
		touch(MotionEvent.ACTION_DOWN, 60, 0);
		touch(MotionEvent.ACTION_UP, 60, 50);
		run(1000);
		assertEquals("[click 2 102, selected 2 102]", reported.toString());

		reported.clear();
		// A press held for over a second at x 160 hits position 3 (150 + 160 = 310) and reports
		// only the long press; the later release adds nothing.
		touch(MotionEvent.ACTION_DOWN, 160, 0);
		run(1000);
		touch(MotionEvent.ACTION_UP, 160, 1000);
		assertEquals("[long 3 103]", reported.toString());
	}

	@Test
	public void touchThatHitsNoChildReportsNothing() {
		// Two items cover 0 to 200, so x 250 hits no child, and neither a tap nor a long press
		// there reports anything.
		items.count = 2;
		items.notifyDataSetChanged();
		run(100);
		touch(MotionEvent.ACTION_DOWN, 250, 0);
		touch(MotionEvent.ACTION_UP, 250, 50);
		run(1000);
		touch(MotionEvent.ACTION_DOWN, 250, 0);
		run(1000);
		assertTrue(reported.isEmpty());
	}

	@Test
	public void flingKeepsMovingUntilScrollerStopsAtTheEnd() {
		// Moves of 50 pixels every 10 ms make a fast release, which starts a fling.
		touch(MotionEvent.ACTION_DOWN, 250, 0);
		touch(MotionEvent.ACTION_MOVE, 200, 10);
		touch(MotionEvent.ACTION_MOVE, 150, 10);
		touch(MotionEvent.ACTION_UP, 100, 10);
		run(5000);
		// The drag moved 100; the fling goes on to the end: the last three of ten items fill the list.
		assertEquals(700, list.scrollPosition);
		// maxX is 10 * 100 - 300 = 700, so the scroller stops there; position 6 is just left of
		// the items shown, 7, 8 and 9.
		assertEquals(6, list.leftViewIndex);
		assertEquals("[0, 100, 200]", childLefts().toString());
	}

	@Test
	public void dataChangeLaysListOutAgainAndInvalidationResetsIt() {
		dragLeft150();
		// The first layout after the change keeps offset 150 and lays out items 1 and 2. Laying
		// out item 2, the last, gives maxX = 0 + 300 - 300 = 0. Because 150 is past that, a posted
		// second pass clamps the offset to 0 and brings item 0 back.
		items.count = 3;
		items.notifyDataSetChanged();
		run(100);
		// Three items fit, so the list comes back to its start.
		assertEquals(0, list.scrollPosition);
		assertEquals("[0, 100, 200]", childLefts().toString());

		items.count = 10;
		dragLeft150();
		// Invalidation sends the list back to its start instead of keeping the 150-pixel offset.
		items.notifyDataSetInvalidated();
		run(100);
		assertEquals(-1, list.leftViewIndex);
		assertEquals("[0, 100, 200]", childLefts().toString());
	}
}
