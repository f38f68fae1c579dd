package cool.threesixfiveapps.discocamera;

import android.widget.SeekBar;

/**
 * Routes seek bar movement to the activity, but only while it is in edit mode.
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
		    // Progress changes outside edit mode are ignored, whether or not they came from the
		    // user.
		    if (!activity.isEditMode()) {
		      return;
		    }
		    MainViewActivity.access$1700(activity, progress);
	  }
	  
	  final MainViewActivity activity;
}
