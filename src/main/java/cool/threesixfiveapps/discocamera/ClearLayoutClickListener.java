/*
 * On a click of any dialog button, empties the given layout, calls the activity's setupAds(false)
 * and then finishes the activity.
 */
package cool.threesixfiveapps.discocamera;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class ClearLayoutClickListener
        implements android.content.DialogInterface.OnClickListener
{

    ClearLayoutClickListener(MainViewActivity activity, LinearLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        layout.removeAllViews();
         activity.setupAds(false);
         // Finishing comes last, after the layout and ad calls have run.
         activity.finish();
    }

    private final LinearLayout layout;
    final MainViewActivity activity;
}
