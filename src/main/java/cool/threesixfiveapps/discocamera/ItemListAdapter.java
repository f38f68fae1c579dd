/*
 * Supplies list rows for gallery items, each showing the item's title and a 72x72 icon, with one
 * row highlighted as the current selection. getView reuses a recycled row view when it is given
 * one, otherwise inflates the listviewrow layout, then fills the row from the item at that
 * position. An icon comes from a drawable resource when iconResId is zero or more, otherwise from
 * the image file at iconPath.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class ItemListAdapter
  extends ArrayAdapter
{
  private List items;
  /**
   * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
   */
  private int selectedPosition = -1;
  
  public ItemListAdapter(MainViewActivity activity, Context context, List items)
  {
    super(context, R.layout.listviewrow, items);
    this.activity = activity;
    this.items = items;
  }
  
  /**
   * Only stores the index; a row shows the change the next time getView draws it.
   */
  public final void setSelectedPosition(int position)
  {
    this.selectedPosition = position;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    if (convertView == null) {
          LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          rowView = inflater.inflate(R.layout.listviewrow, null);
    }
    // Only the selected row is highlighted; a recycled view loses the highlight of its last row.
    if (position == this.selectedPosition) {
      rowView.setBackgroundResource(R.drawable.btn_green);
    } else {
      rowView.setBackgroundResource(0);
    }
    // A null entry leaves the row with only its background set.
    GalleryItem item = ((GalleryItem)this.items.get(position));
    if (item != null)
    {
    	TextView nameTxt = (TextView)rowView.findViewById(R.id.toptext);
      if (nameTxt != null) {
        nameTxt.setText(item.title);
      }
      ImageView iconView = (ImageView)rowView.findViewById(R.id.icon);
      // Cleared first, so a failed decode leaves no icon from the recycled view's last row.
      iconView.setImageBitmap(null);
      if (item.iconResId >= 0)
      {
    	  Bitmap resourceBitmap = BitmapFactory.decodeResource(activity.getResources(), item.iconResId);
        if (resourceBitmap != null) {
        	// Icons are scaled to 72x72 without filtering.
        	iconView.setImageBitmap(Bitmap.createScaledBitmap(resourceBitmap, 72, 72, false));
        }
      }
      else
      {
    	  // A null path, or a file that is missing or cannot be decoded, yields null, and the icon
    	  // stays empty.
    	  Bitmap fileBitmap = BitmapFactory.decodeFile(item.iconPath);
        if (fileBitmap != null) {
        	iconView.setImageBitmap(Bitmap.createScaledBitmap(fileBitmap, 72, 72, false));
        }
      }
    }
    return rowView;
  }
  
  final MainViewActivity activity;
}
