/*
 * On a click of any dialog button, empties the given layout and calls the activity's
 * setupAds(false). The activity keeps running, unlike ClearLayoutClickListener.
 */
package cool.threesixfiveapps.discocamera;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class ClearLayoutDialogListener
        implements android.content.DialogInterface.OnClickListener
{

    ClearLayoutDialogListener(MainViewActivity activity, LinearLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        layout.removeAllViews();
         // Called after removeAllViews, so the layout is already empty.
         activity.setupAds(false);
    }

    private final LinearLayout layout;
    final MainViewActivity activity;
}
