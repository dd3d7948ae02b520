package se.braretro.mentometer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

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

		// The margins are read as dimensions in pixels, so a missing one gives 0 and fractional or
		// resource values work.
		TypedArray margins = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_marginLeft, android.R.attr.layout_marginRight });
		marginLeft = margins.getDimensionPixelSize(0, 0);
		marginRight = margins.getDimensionPixelSize(1, 0);
		margins.recycle();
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
				// fit, the loop exits at 7 and 8 is used.
				int lenght = ((text.length()/3) * highestdp);
				if(lenght <= desiredWidth){
					break;
				}
				highestdp--;
			}

			//set new text size
			setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(highestdp, lowestdp));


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
