package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationTracker extends OrientationEventListener
{

    OrientationTracker(MainViewActivity activity, Context context)
    {
        // 0 is SensorManager.SENSOR_DELAY_FASTEST.
        super(context, 0);
        this.activity = activity;
    }

    public final void onOrientationChanged(int i)
    {
        // -1 is ORIENTATION_UNKNOWN. The last known angle is kept.
        if (i != -1)
        {
            activity.deviceOrientation = i;
        }
    }

    final MainViewActivity activity;
}
