/*
 * Tracks device tilt at the sensor's fastest rate and stores each known angle, 0 to 359 degrees,
 * in the activity's deviceOrientation. Updates arrive only after enable() has been called on it.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class OrientationTracker extends OrientationEventListener
{

    OrientationTracker(MainViewActivity activity, Context context)
    {
        super(context, SensorManager.SENSOR_DELAY_FASTEST);
        this.activity = activity;
    }

    public final void onOrientationChanged(int orientation)
    {
        // The last known angle is kept.
        if (orientation != ORIENTATION_UNKNOWN)
        {
            activity.deviceOrientation = orientation;
        }
    }

    final MainViewActivity activity;
}
