/*
 * A RelativeLayout that consumes every touch. For each touch event it asks the activity's camera
 * to autofocus, with no callback.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

final class FocusTouchLayout extends RelativeLayout
{

    FocusTouchLayout(MainViewActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    public final boolean onTouchEvent(MotionEvent motionevent)
    {
        try
        {
            // The camera field may be null; the touch is then consumed without focusing.
            if (activity.camera != null)
            {
                // Passing null requests focus with no completion callback. Any exception thrown
                // here is caught and dropped.
                activity.camera.autoFocus(null);
            }
        }
        catch (Exception exception) { }
        // Returning true keeps the rest of the gesture coming to this view, so each move event
        // also triggers autoFocus.
        return true;
    }

    final MainViewActivity activity;
}
