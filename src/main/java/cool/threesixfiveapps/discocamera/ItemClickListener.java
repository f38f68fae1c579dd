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
     * Records the selection and redraws the gallery so the highlight moves. It then hands the item's
     * shader to the renderer and hides the panel.
     */
    public final void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        activity.selectedEffect = position;
        activity.effectAdapter.setSelectedPosition(position);
        activity.effectAdapter.notifyDataSetChanged();
        GalleryItem galleryitem = (GalleryItem)activity.effectGallery.getItemAtPosition(position);
        activity.glRenderer.setShader(galleryitem);
        activity.effectPanel.setVisibility(View.GONE);
    }

    final MainViewActivity activity;
}
