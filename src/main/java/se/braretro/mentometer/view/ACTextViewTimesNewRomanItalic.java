/*
 * A TextView subclass whose three constructors each call setCustomFont after the superclass
 * constructor, so font setup runs however the view is built.
 */
package se.braretro.mentometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ACTextViewTimesNewRomanItalic extends TextView
{
	public ACTextViewTimesNewRomanItalic(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont();
	}

	public ACTextViewTimesNewRomanItalic(Context context) {
		super(context);
		setCustomFont();
	}

	public ACTextViewTimesNewRomanItalic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont();
	}

	// Applies no typeface; the view keeps its default font.
	public boolean setCustomFont() {
		// The result is always true, whatever the view holds.
		return true;
	}

}
