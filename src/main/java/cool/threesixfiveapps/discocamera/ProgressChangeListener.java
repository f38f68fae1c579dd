package cool.threesixfiveapps.discocamera;

import android.widget.SeekBar;

/**
 * Routes seek bar movement to the activity, but only while its camera supports zoom.
 */
final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
	ProgressChangeListener(MainViewActivity activity)
	{
		this.activity = activity;
	}
	
	  @Override
	  public final void onStartTrackingTouch(SeekBar seekBar)
	  {
	  }
	  
	  @Override
	  public final void onStopTrackingTouch(SeekBar seekBar)
	  {
	  }
	  
	  @Override
	  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	  {
		    // Progress changes while zoom is unsupported, as with the camera closed, are ignored,
		    // whether or not they came from the user.
		    if (!activity.isZoomSupported()) {
		      return;
		    }
		    activity.setZoom(progress);
	  }
	  
	  final MainViewActivity activity;
}
