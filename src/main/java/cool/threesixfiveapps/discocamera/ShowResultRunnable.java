/*
 * After a save, passes the saved path to the renderer's scanner when one exists, notifies
 * MainViewActivity and shows a toast with the path.
 */
package cool.threesixfiveapps.discocamera;

import android.widget.Toast;

final class ShowResultRunnable implements Runnable{
	
	final SaveBitmapThread owner;

	private final String savedPath;

	ShowResultRunnable(SaveBitmapThread owner, String savedPath) { 
		this.owner = owner;
		this.savedPath = savedPath;
	}

	public void run() {
		// Any exception skips the remaining steps silently.
		try {
			if(owner.renderer.scanner != null) owner.renderer.scanner.scanFile(savedPath, null);
			((MainViewActivity)owner.renderer.context).onImageSaved(savedPath);
			Toast.makeText(owner.renderer.context, "Image saved to " + savedPath, Toast.LENGTH_LONG).show();
		} catch(Exception e) {}
	}
}
