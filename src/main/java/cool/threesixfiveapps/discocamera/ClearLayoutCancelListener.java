/*
 * When a dialog is cancelled, removes every child view from the given layout and then calls the
 * activity's setupAds(false). The dialog itself is left alone.
 */
package cool.threesixfiveapps.discocamera;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class ClearLayoutCancelListener
        implements android.content.DialogInterface.OnCancelListener
{

    ClearLayoutCancelListener(MainViewActivity activity, LinearLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        layout.removeAllViews();
         // Runs after the layout has been emptied, so setupAds sees a layout with no children.
         activity.setupAds(false);
    }

    private final LinearLayout layout;
    final MainViewActivity activity;
}
