package se.braretro.mentometer.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import se.braretro.mentometer.utils.ACUtils;

/**
 * A button whose text size steps down from 18sp toward 8sp until an estimated text width fits.
 */
public class ACFontFitTextView extends Button {

	private Paint mTestPaint;
	private Context context;
	private AttributeSet attributes;

	public ACFontFitTextView(Context context) {
		super(context);
		initialise();
	}

	public ACFontFitTextView(Context context, AttributeSet attrs){
		super(context, attrs);	

		initialise(attrs);
	}

	/**
	 * Margins stay 0 when the view is not created from XML.
	 */
	private void initialise() {
		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());
	}
	private void initialise(AttributeSet attrs) {
		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());

		// Both margin attributes must be present in the layout. Otherwise the null value makes the
		// parse below throw.
		String xmlProvidedSizeLeft = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginLeft");
		String xmlProvidedSizeRight = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_marginRight");
		// Compiled values look like "10.0dip". After stripping the suffix, anything that is not a
		// whole number throws NumberFormatException.
		int marginLeftDP = Integer.parseInt(xmlProvidedSizeLeft.replace(".0dip", "")); 
		int marginRightDP = Integer.parseInt(xmlProvidedSizeRight.replace(".0dip", "")); 

		marginLeft = ACUtils.convertFromDensityPixels(getContext(), marginLeftDP);
		marginRight = ACUtils.convertFromDensityPixels(getContext(), marginRightDP);	
	}

	int marginLeft;
	int marginRight;
	/* Re size the font so the specified text fits in the text box
	 * assuming the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) { 

		if (textWidth > 0) {


			this.getLayoutParams();

			// Get the desired width of the parent of this view
			int desiredWidth = (textWidth - this.getPaddingLeft() - this.getPaddingRight() - marginLeft - marginRight)/2; //Received param with padding included

			int highestdp = 18;
			int lowestdp = 8;

			while (highestdp >= lowestdp){
				// Estimate of the text width. Example: 30 characters at 17 gives 10*17 = 170,
				// which fits 170. Text under 3 characters always stays at 18. If even 8 does not
				// fit, the loop exits at 7.
				int lenght = ((text.length()/3) * highestdp);
				if(lenght <= desiredWidth){
					break;
				}
				highestdp--;
			}

			//set new text size
			setTextSize(TypedValue.COMPLEX_UNIT_SP, highestdp);


		} 
	}
	@Override 
	/* Re size the font so the specified text fits in the text box
	 * assuming the text box is the specified width.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Get the width of the text view
		int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		// Get the height of the text view
		int height = getMeasuredHeight();

		refitText(this.getText().toString(), parentWidth);               

		// Re-measure with the parent width and the measured height
		setMeasuredDimension(parentWidth, height);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {

		// Before first layout getWidth() is 0, so the textWidth > 0 guard skips refitting.
		refitText(text.toString(), this.getWidth());
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Only width changes affect the fit, so height-only changes are ignored.
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}
}
