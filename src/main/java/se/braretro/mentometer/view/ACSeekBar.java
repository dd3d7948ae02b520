/*
 * A SeekBar that holds a min and max range and, in positioning mode, snaps progress to an
 * increment of one percent of the range rounded to a power of ten. Set the min, max and mode
 * before initialize, which sets the bar's max and computes the increment.
 */
package se.braretro.mentometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ACSeekBar extends SeekBar {
	long minValue, maxValue;
	float percent;
	private boolean positioning;
	private long increment;
	float minMax;


	public ACSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ACSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ACSeekBar(Context context) {
		super(context);
	}

	public void setMinValue(long value) {
		minValue = value;
	}
	public long getMinValue(){
		return minValue;
	}

	public void setMaxValue(long value) {
		maxValue = value;
	}

	public void setIncrementPercent(float value) {
		percent = value/ 100;
	}
	public void setAsPositioning(boolean value) {
		positioning = value;
	}

	public void initialize() {
		if(positioning) {
			setMax((int)maxValue);
		} else {
			setMax((int)maxValue);
		}
		increment = calculateIncrement();
	}
	// Rounds one percent of the range to a power of ten
	private long calculateIncrement() {
		// For example, a range of 3000 gives 30, whose leading digit 3 is not above 5, so the
		// increment is 10. A range of 8000 gives 80, so it is 100. Ranges that give one digit use
		// 1.
		long increm = (long) (((maxValue - minValue)) *.01);

		String incrementSize = ""+increm;
		int size = incrementSize.length();

		if(size>1) {
			if((long)(increm/Math.pow(10.0,(size-1))) > 5) {
				increm = (long)Math.pow(10.0,size);
			}
			else {
				increm = (long)Math.pow(10.0,(size-1));
			}
		}
		else { 
			increm = 1;
		}
		return increm;
	}

	public long getProgress(int progress) {
		if(positioning) {
			// Progress at or below minValue is returned unchanged and is not snapped.
			if(progress > minValue) {
				long increm = (long) (((maxValue - minValue)) *.01);

				String incrementSize = ""+increm;
				int size = incrementSize.length();

				if(size>1) {
					if((long)(increm/Math.pow(10.0,(size-1))) > 5) {
						increm = (long)Math.pow(10.0,size);
					}
					else {
						increm = (long)Math.pow(10.0,(size-1));
					}
				}
				else {
					increm = 1;
				}
				increment = increm;
				if(increm > 0) {
					// Rounds to the nearest multiple: progress 147 with increment 10 gives
					// (147+5)/10 = 15, then 150. setProgress moves the thumb to match.
					int newInc = (int) ((progress+(increm/2)) / increm);
					progress = (int) (newInc * increm);
				}
				setProgress((int)progress);
			}
		}
		return progress;
	}

	public long getIncrement() {
		return increment;
	}
	public void setIncrement(long incr) {
		increment = incr;
	}
}
