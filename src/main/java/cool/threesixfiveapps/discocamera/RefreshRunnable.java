/*
 * Calls the activity's startCamera(true) each time it runs.
 */
package cool.threesixfiveapps.discocamera;

final class RefreshRunnable
        implements Runnable
{

    RefreshRunnable(MainViewActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
         activity.startCamera(true);
    }

    final MainViewActivity activity;
}
