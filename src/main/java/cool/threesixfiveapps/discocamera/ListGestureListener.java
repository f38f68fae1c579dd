/*
 * Translates gestures on a HorizontalListView into list state and item callbacks. Down and fling
 * go to list methods, and scroll adds to scrollPosition under the list lock, then requests layout.
 * Long press and confirmed tap hit-test the visible children and report the adapter position as
 * leftViewIndex + 1 plus the child index.
 */
package cool.threesixfiveapps.discocamera;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ListGestureListener extends GestureDetector.SimpleOnGestureListener {
	final HorizontalListView list;

	ListGestureListener(HorizontalListView list) {
		this.list = list;
	}

	public boolean onDown(MotionEvent event) {
		return list.handleDown();
	}

	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
			float velocityY) {
		// Only the horizontal velocity is passed on.
		return list.handleFling(velocityX);
	}

	public void onLongPress(MotionEvent event) {
		Rect rect = new Rect();
		int x = (int)event.getX();
		int y = (int)event.getY();
		// The event point is compared with each child's bounds in the list's coordinates; the
		// first containing child wins.
		int childCount = list.getChildCount();
		int index = 0;
		do {
			View view;
			if(index >= childCount) {
				break;
			}
			view = list.getChildAt(index);
			int left = view.getLeft();
			int right = view.getRight();
			int top = view.getTop();
			int bottom = view.getBottom();
			rect.set(left, top, right, bottom);
			if(rect.contains(x, y)) {
				if(list.onItemLongClickListener != null) {
					// leftViewIndex is one before the first visible item: with leftViewIndex 4,
					// the second child (index 1) is position 6.
					list.onItemLongClickListener.onItemLongClick(list, view, (list.leftViewIndex + 1) + index, list.adapter.getItemId(index + (list.leftViewIndex + 1)));
				}
				break;
			}
			index++;
		} while(true);
	}

	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
			float distanceY) {
		synchronized(list) {
			// distanceX is positive when the finger moves left, so scrollPosition grows.
			list.scrollPosition = list.scrollPosition + (int)distanceX;
		}
		list.requestLayout();
		return true;
	}

	public boolean onSingleTapConfirmed(MotionEvent event) {
		Rect rect = new Rect();
		int x = (int)event.getX();
		int y = (int)event.getY();
		int index = 0;
		do {
			if(index >= list.getChildCount()) {
				break;
			}
			View view = list.getChildAt(index);
			int left = view.getLeft();
			int right = view.getRight();
			int top = view.getTop();
			int bottom = view.getBottom();
			rect.set(left, top, right, bottom);
			if(rect.contains(x, y)) {
				// A hit fires the click listener, then the selected listener, with the same
				// position and id.
				if(list.onItemClickListener != null) {
					list.onItemClickListener.onItemClick(list, view, (list.leftViewIndex + 1) + index, list.adapter.getItemId(index + (list.leftViewIndex + 1)));
				}
				if(list.onItemSelectedListener != null) {
					list.onItemSelectedListener.onItemSelected(list, view, (list.leftViewIndex + 1) + index, list.adapter.getItemId(index + (list.leftViewIndex + 1)));
				}
				break;
			}
			index++;
		} while(true);
		return true;
	}
}
