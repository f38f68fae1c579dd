/*
 * Sends a click on any dialog button to the activity's back-press handling, whatever button was
 * pressed.
 */
package cool.threesixfiveapps.discocamera;

import android.content.DialogInterface;

final class BackPressDialogListener
        implements android.content.DialogInterface.OnClickListener
{

    BackPressDialogListener(MainViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The button index i is ignored, so every button has the same effect.
        activity.onBackPressed();
    }

    final MainViewActivity activity;
}
