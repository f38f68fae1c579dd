/*
 * Asks a HorizontalListView for a new layout each time it runs.
 */
package cool.threesixfiveapps.discocamera;

final class ListLayoutRunnable implements Runnable {
	final HorizontalListView list;

	ListLayoutRunnable(HorizontalListView list) {
		this.list = list;
	}

	public void run() {
		list.requestLayout();
	}

}
