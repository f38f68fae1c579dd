/*
 * Keeps the activity's lastLocation in step with location updates. When an ad request exists, it
 * attaches each new fix to the request and reloads the ad view.
 */
package cool.threesixfiveapps.discocamera;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdater
        implements LocationListener
{

    LocationUpdater(MainViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onLocationChanged(Location location)
    {
        activity.lastLocation = location;
        // With no ad request, only the location is stored.
        if (activity.adRequest != null)
        {
            activity.adRequest.setLocation(location);
            activity.adView.loadAd(activity.adRequest);
        }
    }

    public final void onProviderDisabled(String s)
    {
        // Disabling the provider clears the stored fix. Enabling it restores nothing until the
        // next onLocationChanged.
        activity.lastLocation = null;
    }

    public final void onProviderEnabled(String s)
    {
    }

    public final void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    final MainViewActivity activity;
}
