/*
 * Implements both media scanner client callbacks with empty bodies, so connecting to the scanner
 * and finishing a scan cause no further work here.
 */
package cool.threesixfiveapps.discocamera;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanClient
        implements MediaScannerConnection.MediaScannerConnectionClient
{

    MediaScanClient(MainViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onMediaScannerConnected()
    {
    }

    public final void onScanCompleted(String s, Uri uri)
    {
    }

    final MainViewActivity activity;
}
