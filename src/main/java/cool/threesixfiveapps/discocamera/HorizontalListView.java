package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list of an adapter's views, laid out left to right from scrollPosition.
 * Views are added as they come into sight and removed once they leave it. Touches go to a
 * GestureDetector with ListGestureListener, flings run through a Scroller, and ListDataObserver
 * lays the list out again when the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
    ListAdapter adapter;
    /**
     * Adapter position just left of the first child shown; -1 at the start of the list.
     */
    int leftViewIndex = -1;
    /**
     * Adapter position just right of the last child shown.
     */
    private int rightViewIndex = 0;
    /**
     * Scroll offset in pixels that the next layout moves to.
     */
    int scrollPosition = 0;
    /**
     * Scroll offset of the last layout.
     */
    private int currentX = 0;
    /**
     * Largest scroll offset, known once the last item has been laid out.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child, 0 or less.
     */
    private int displayOffset = 0;
    boolean dataChanged = false;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final DataSetObserver dataObserver = new ListDataObserver(this);
    OnItemClickListener onItemClickListener;
    OnItemSelectedListener onItemSelectedListener;
    OnItemLongClickListener onItemLongClickListener;

    public HorizontalListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new ListGestureListener(this));
    }

    @Override
    public ListAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter listAdapter)
    {
        if (adapter != null)
        {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = listAdapter;
        adapter.registerDataSetObserver(dataObserver);
        reset();
        requestLayout();
    }

    /**
     * The list keeps no selection.
     */
    @Override
    public View getSelectedView()
    {
        return null;
    }

    @Override
    public void setSelection(int position)
    {
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener)
    {
        onItemSelectedListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        onItemLongClickListener = listener;
    }

    /**
     * Drops every child and goes back to the start of the list.
     */
    synchronized void reset()
    {
        leftViewIndex = -1;
        rightViewIndex = 0;
        scrollPosition = 0;
        currentX = 0;
        maxX = Integer.MAX_VALUE;
        displayOffset = 0;
        removeAllViewsInLayout();
    }

    boolean handleDown()
    {
        scroller.forceFinished(true);
        return true;
    }

    boolean handleFling(float velocityX)
    {
        synchronized (this)
        {
            // A swipe to the left moves the list toward its end.
            scroller.fling(scrollPosition, 0, (int)-velocityX, 0, 0, maxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    private View addChild(int position, int index)
    {
        View child = adapter.getView(position, null, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null)
        {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
        return child;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null)
        {
            return;
        }
        if (dataChanged)
        {
            // The new data is laid out again at the same scroll offset.
            int oldX = currentX;
            reset();
            scrollPosition = oldX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset())
        {
            scrollPosition = scroller.getCurrX();
        }
        if (scrollPosition <= 0)
        {
            scrollPosition = 0;
            scroller.forceFinished(true);
        }
        if (scrollPosition >= maxX)
        {
            scrollPosition = maxX;
            scroller.forceFinished(true);
        }
        // Children move by dx; their edges below are taken before the move.
        int dx = currentX - scrollPosition;
        int rightEdge = displayOffset;
        for (int i = 0; i < getChildCount(); i++)
        {
            rightEdge += getChildAt(i).getMeasuredWidth();
        }

        // Views that come into sight on the right, then on the left.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount())
        {
            rightEdge += addChild(rightViewIndex, -1).getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1)
            {
                maxX = Math.max(currentX + rightEdge - getWidth(), 0);
            }
            rightViewIndex++;
        }
        while (displayOffset + dx > 0 && leftViewIndex >= 0)
        {
            displayOffset -= addChild(leftViewIndex, 0).getMeasuredWidth();
            leftViewIndex--;
        }

        // Views that have left the sight on either side.
        View child = getChildAt(0);
        while (child != null && displayOffset + child.getMeasuredWidth() + dx <= 0)
        {
            displayOffset += child.getMeasuredWidth();
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && rightEdge - child.getMeasuredWidth() + dx >= getWidth())
        {
            rightEdge -= child.getMeasuredWidth();
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }

        displayOffset += dx;
        int childLeft = displayOffset;
        for (int i = 0; i < getChildCount(); i++)
        {
            child = getChildAt(i);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        currentX = scrollPosition;

        // A running fling goes on at the next layout, as does a list that has just learnt that it
        // ends before the scroll offset.
        if (!scroller.isFinished() || scrollPosition > maxX)
        {
            post(new ListLayoutRunnable(this));
        }
    }
}
