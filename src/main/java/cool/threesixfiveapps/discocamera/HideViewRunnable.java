package cool.threesixfiveapps.discocamera;

import android.view.View;

/**
 * Hides the effect panel. It touches a view, so it must run on the UI thread.
 */
final class HideViewRunnable
        implements Runnable
{

    HideViewRunnable(MainViewActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.effectPanel.setVisibility(View.GONE);
    }

    final MainViewActivity activity;
}
