package cool.threesixfiveapps.discocamera;

import android.view.View;

/**
 * Any click on the attached view takes a picture.
 */
final class ActivityClickListener implements View.OnClickListener {
	ActivityClickListener(MainViewActivity activity)
	  {
	    this.activity = activity;
	  }
	  
	  @Override
	  public final void onClick(View view)
	  {
	    activity.takePicture();
	  }
	  
	  final MainViewActivity activity;
}
