/*
 * A TextView whose three constructors each pass their arguments to the platform constructor and
 * then call setCustomFont. That method only returns true, so the text keeps whatever font the
 * attributes or theme supply.
 */
package se.braretro.mentometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ACTextViewTimesNewRoman extends TextView {

    public ACTextViewTimesNewRoman(Context context) {
        super(context);
        setCustomFont();
    }

    public ACTextViewTimesNewRoman(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont();
    }

    public ACTextViewTimesNewRoman(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont();
    }

    public boolean setCustomFont() {
    	return true;
    }

}
