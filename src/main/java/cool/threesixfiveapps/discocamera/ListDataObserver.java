/*
 * Turns adapter notifications into a relayout of a HorizontalListView: a change flags dataChanged
 * under the list's lock, and an invalidation resets the list first.
 */
package cool.threesixfiveapps.discocamera;

import android.database.DataSetObserver;

final class ListDataObserver extends DataSetObserver {
	final HorizontalListView list;

	ListDataObserver(HorizontalListView list) {
		this.list = list;
	}

	public void onChanged() {
		synchronized(list) {
			list.dataChanged = true;
		}
		list.invalidate();
		list.requestLayout();
	}

	public void onInvalidated() {
		list.reset();
		list.invalidate();
		list.requestLayout();
	}
}
