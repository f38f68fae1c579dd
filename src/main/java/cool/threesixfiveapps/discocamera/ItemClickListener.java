package cool.threesixfiveapps.discocamera;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener
        implements android.widget.AdapterView.OnItemClickListener
{

    ItemClickListener(MainViewActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Records the selection and redraws the gallery so the highlight moves. It then shows the item
     * in the preview and hides the panel.
     */
    public final void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        activity.selectedPosition = i;
        activity.galleryAdapter.setSelectedPosition(i);
        activity.galleryAdapter.notifyDataSetChanged();
        GalleryItem galleryitem = (GalleryItem)activity.galleryView.getItemAtPosition(i);
        activity.preview.setItem(galleryitem);
         MainViewActivity.access$1200();
        activity.galleryPanel.setVisibility(View.GONE);
    }

    final MainViewActivity activity;
}
