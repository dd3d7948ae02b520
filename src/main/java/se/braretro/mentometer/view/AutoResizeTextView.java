package se.braretro.mentometer.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView whose text shrinks, one pixel at a time, until it fits its width. The
 * size set through setTextSize is the largest it uses. With the size cache enabled, the size found
 * for a text length and width is reused instead of measured again.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8;

	private float maxTextSize;
	private boolean sizeCacheEnabled = true;
	private final SparseArray<Float> sizeCache = new SparseArray<Float>();

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public void enableSizeCache(boolean enable) {
		sizeCacheEnabled = enable;
		sizeCache.clear();
	}

	@Override
	public void setTextSize(int unit, float size) {
		maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		sizeCache.clear();
		super.setTextSize(unit, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		fitText(getWidth());
	}

	private void fitText(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// Before the first layout the width is 0 and there is nothing to fit.
		if (available <= 0 || maxTextSize == 0) {
			return;
		}
		String text = getText().toString();
		int key = text.length() * 10000 + available;
		Float size = sizeCacheEnabled ? sizeCache.get(key) : null;
		if (size == null) {
			Paint paint = new Paint(getPaint());
			size = maxTextSize;
			paint.setTextSize(size);
			while (size > MIN_TEXT_SIZE && paint.measureText(text) > available) {
				size--;
				paint.setTextSize(size);
			}
			if (sizeCacheEnabled) {
				sizeCache.put(key, size);
			}
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
