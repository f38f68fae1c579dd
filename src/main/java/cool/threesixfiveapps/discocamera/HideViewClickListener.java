package cool.threesixfiveapps.discocamera;

import android.view.View;

/**
 * Any click hides the effect panel without removing it.
 */
final class HideViewClickListener
        implements android.view.View.OnClickListener
{

    HideViewClickListener(MainViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.effectPanel.setVisibility(View.GONE);
    }

    final MainViewActivity activity;
}
