/*
 * Makes a SeekBar vertical. Width and height are swapped in the measure and size callbacks, and
 * the canvas is rotated by -90 degrees before drawing, so the base class draws its normal
 * horizontal track inside a turned frame. Touches are mapped directly from the y position, with
 * the top at max.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// After the -90 degree rotation the drawing would fall outside the view; shifting by
		// -height brings it back, so the base class's left-to-right track runs bottom to top.
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measured with the specs swapped, then the results are swapped back into this view's
		// orientation.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes swapped sizes so the base class lays out its track along the height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Inverts y so the top is max. Example: max 30, height 300, touch at y 100 gives 30 −
			// 10 = 20.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			// Calls the size callback again so the base class re-lays out its track and thumb for
			// the new progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Consumes every event while enabled; a cancel leaves progress unchanged.
		return true;
	}
}
