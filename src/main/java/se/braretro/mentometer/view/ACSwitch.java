package se.braretro.mentometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.callback.SwitcherInterface;

/**
 * Yes/no pair. After the first press one side always stays selected, and pressing the selected
 * side again does nothing.
 */
public class ACSwitch extends LinearLayout {

	private ImageView leftButton, rightButton;
	private boolean leftIsClicked;
	private boolean rightIsClicked;
	private boolean firstStart;

	boolean yes = false;
	boolean no = false;

	/**
	 * Stays -1 until the first press unless setValue is called.
	 */
	private int value = -1;


	//public functions

	public void clickLeft() {
		leftButton.performClick();
	}

	public void clickRight() {
		rightButton.performClick();
	}

	/**
	 * Constructor of Widget Switch, populates the view
	 * 
	 * @param context
	 *            the current context of the view
	 */
	public ACSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated, so the buttons stay null.
		if (!isInEditMode())
			populateView();
	}
	/**
	 * Gets the value of this button 
	 * 
	 *            works like a toggle button - it cannot be unpressed, only one
	 *            choice can be active at once
	 * 
	 * @return return int value: 0 for no value choice and 1 for yes value choice
	 * 
	 */
	public int getValue() {
		// After any press the yes/no flags override whatever setValue stored.
		if (yes) {
			value =  1;
		} else if (no) {
			value = 0;
		}
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Method populates the view by inflating the content of layout
	 */
	private void populateView() {

		// Each flag means "this side may be chosen now". Pressing one side sets the other side's
		// flag and clears its own.
		leftIsClicked = false;
		rightIsClicked = false;
		firstStart = true;

		LayoutInflater inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Layout of our view from layout file
		View view = inflater.inflate( R.layout.switcher_content_view,
				null);

		// Button for yes value
		this.leftButton = (ImageView) view.findViewById(R.id.switcher_left_button);

		// Button for no value
		this.rightButton = (ImageView) view.findViewById(R.id.switcher_right_button);

		// Titles of the buttons
		TextView mLeftTitle = (TextView) view.findViewById(R.id.switcher_left_text);
		mLeftTitle.setText(R.string.switcher_left);

		TextView mRightTitle = (TextView) view.findViewById(R.id.switcher_right_text);
		mRightTitle.setText(R.string.switcher_right);


		//set Listener to yes button
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first press only the pressed button's drawable changes. The other keeps
				// its initial image.
				if(firstStart) {

					rightIsClicked = true;
					leftIsClicked = false;
					yes = true;
					value = 1;
					no = false;

					leftButton.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.switcher_button_yes_selected));

					firstStart = false;
					
					//Handle switcher events in other class
					switcherInterface.onPress(value);

				} else {

					//if not pressed, change it to pressed state
					if(leftIsClicked) {

						yes = true;
						value = 1;
						no = false;

						leftButton.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.switcher_button_yes_selected));
						rightButton.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.switcher_button_no));

						rightIsClicked = true;
						leftIsClicked = false;
						
						switcherInterface.onPress(value);
					}
				}
			}
		});


		//set Listener to no button
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(firstStart) {
					yes = false;
					no = true;
					value = 0;

					rightIsClicked = false;
					leftIsClicked = true;

					rightButton.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.switcher_button_no_selected));

					firstStart = false;

					switcherInterface.onPress(value);

				} else {

					//if not pressed, change it to pressed state
					if(rightIsClicked) {
						yes = false;
						no = true;
						value = 0;

						leftButton.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.switcher_button_yes));
						rightButton.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.switcher_button_no_selected));

						rightIsClicked = false;
						leftIsClicked = true;

						
						switcherInterface.onPress(value);
					}

				}

			}
		});


		addView(view);		

	}
	
	
	//Interface to switcher events listener

	private static SwitcherInterface switcherInterface;
	public static SwitcherInterface getSwitcherInterface() {	
		return switcherInterface;
	}

	public static void setSwitcherInterface(SwitcherInterface switcherInterface) {	
		ACSwitch.switcherInterface = switcherInterface;

	}
}
