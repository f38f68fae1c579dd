/*
 * Toggles the camera's torch on each click and swaps the button's icon to match, writing the new
 * mode back to the camera. Nothing happens when the activity has no camera open or the camera does
 * not list a torch mode.
 */
package cool.threesixfiveapps.discocamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageButton;

final class FlashToggleListener implements View.OnClickListener {
	  FlashToggleListener(MainViewActivity activity, ImageButton button)
	  {
	    this.activity = activity;
	    this.button = button;
	  }
	  
	  @Override
	  public final void onClick(View view)
	  {
	    // Any exception from the camera or from decoding the icon is caught and dropped without a
	    // message.
	    try
	    {
	      if (activity.camera != null)
	      {
	        Camera.Parameters parameters = activity.camera.getParameters();
	        if ((parameters.getSupportedFlashModes() == null) || (!parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH))) {
	          return;
	        }
	        // A null current mode falls to the else branch, so the first click on such a camera
	        // turns the flash off rather than on.
	        if ((parameters.getFlashMode() != null) && (!parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)))
	        {
	          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	          this.button.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_flashon), 50, 50, true));
	        }
	        else
	        {
	          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	          this.button.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_flashoff), 50, 50, true));
	        }
	        activity.camera.setParameters(parameters);
	        return;
	      }
	    }
	    catch (Exception ex) {}
	  }
	  
	  final MainViewActivity activity;
	  private final ImageButton button;
}
