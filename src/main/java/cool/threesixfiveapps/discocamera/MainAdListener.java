/*
 * Handles ad events for the activity. A received ad makes the ad view visible, and leaving the app
 * through an ad clears the activity's startCameraDirectly flag. Failure, dismissal and
 * presentation do nothing.
 */
package cool.threesixfiveapps.discocamera;

import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest.ErrorCode;

final class MainAdListener
        implements AdListener
{

    MainAdListener(MainViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onDismissScreen(Ad ad)
    {
    }

    public final void onFailedToReceiveAd(Ad ad, ErrorCode errorCode)
    {
    }

    public final void onLeaveApplication(Ad ad)
    {
        // This is the only callback here that changes the flag, and none sets it back to true.
        activity.startCameraDirectly = false;
    }

    public final void onPresentScreen(Ad ad)
    {
    }

    public final void onReceiveAd(Ad ad)
    {
        // The ad view is shown only after an ad has arrived.
        activity.adView.setVisibility(View.VISIBLE);

    }

    private final MainViewActivity activity;
}
