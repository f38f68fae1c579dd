package cool.threesixfiveapps.discocamera;

import android.content.DialogInterface;
import android.widget.LinearLayout;

/**
 * Dialog button handler. It empties the layout, then calls two activity hooks in this order.
 */
final class ClearLayoutClickListener
        implements android.content.DialogInterface.OnClickListener
{

    ClearLayoutClickListener(MainViewActivity activity, LinearLayout linearlayout)
    {
        this.activity = activity;
        layout = linearlayout;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        layout.removeAllViews();
         MainViewActivity.access$2800(activity);
         MainViewActivity.access$2900(activity);
    }

    private final LinearLayout layout;
    final MainViewActivity activity;
}
