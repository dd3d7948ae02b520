/*
 * Draws a bar chart and a matching legend for a list of answer alternatives passed in the fragment
 * arguments. onActivityCreated measures the display width and takes off the chart's side margins.
 * Then, for each alternative in list order, it turns the fractional value into a whole percent and
 * adds one bar through createBarNew and one legend row through createLabel. Both helpers read the
 * inflater, COLORS and MAX_WIDTH that onActivityCreated sets first, and both pick a colour slot by
 * wrapping the index over the seven colours, so bar i and legend dot i match. The headline and
 * text are copied into their views once, at the end of setup.
 */
package se.braretro.mentometer.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import se.bradavo.resources.R;
import se.braretro.mentometer.model.ACAlternatives;
import se.braretro.mentometer.utils.ACUtils;
import se.braretro.mentometer.view.AutoResizeTextView;

public class ResultBarChartFragment extends Fragment {
	/**
	 * Available chart width in pixels: set to the display width by getDisplayWidth, then reduced
	 * by the chart's left and right margins, then split evenly among the bars.
	 */
	int MAX_WIDTH;
	LinearLayout barChart;
	LinearLayout barChartLabels;
	TextView headlineView;
	TextView textView;
	LayoutInflater inflater;
	String text;
	String headline;
	View layout;
	/**
	 * Seven bar colours, filled in onActivityCreated; the dot switch in createLabel has one case
	 * per entry, so both lists must keep the same order and length.
	 */
	private int[] COLORS;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.result_barchart_view, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps these fields across configuration changes, but the views
		// are still looked up again each time this method runs.
		setRetainInstance(true);

		getDisplayWidth();
		
		// Precondition: the arguments bundle must hold the list under "alternatives"; there is no
		// fallback when it is absent.
		ArrayList<ACAlternatives> alternatives = (ArrayList<ACAlternatives>)getArguments().getSerializable("alternatives");
		
		COLORS = new int[] { getResources().getColor(R.color.chart_bar_1), getResources().getColor(R.color.chart_bar_2), getResources().getColor(R.color.chart_bar_3), getResources().getColor(R.color.chart_bar_4), getResources().getColor(R.color.chart_bar_5), getResources().getColor(R.color.chart_bar_6), getResources().getColor(R.color.chart_bar_7) };
		// COLORS and inflater must be ready before the loop below, because createBarNew and
		// createLabel read both.
		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		headlineView = (TextView) layout.findViewById(R.id.result_header_text);
		textView = (TextView) layout.findViewById(R.id.result_text);
		barChart = (LinearLayout) layout.findViewById(R.id.chart);
		barChartLabels = (LinearLayout) layout.findViewById(R.id.chart_labels);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)barChart.getLayoutParams();
		// Must follow getDisplayWidth, which overwrites MAX_WIDTH; for example, a 1080 px display
		// with 20 px margins on each side leaves 1040 px for the bars.
		MAX_WIDTH -= lp.leftMargin + lp.rightMargin;
		
		int size = alternatives.size();
		
		for (int i = 0; i < size; i++) {
			float value = alternatives.get(i).getValue();
			
			// Values are fractions of one, so 0.456 gives Math.round(45.6) = 46. An empty list
			// adds no bars or labels.
			int percent = Math.round(100 * value);
			
			createBarNew(i, size, percent);
			createLabel(i, percent, alternatives.get(i).getText());
		}
		
		// headline and text come from the setters, so those must be called before this runs; if
		// they were not, the views get null and show nothing.
		headlineView.setText(headline);
		textView.setText(text);
	}
	
	private void createLabel(int index, int percent,String text) {
		View barView = inflater.inflate(R.layout.bar_label_view, null);
		TextView percentView = (TextView)barView.findViewById(R.id.bar_label_percent);
		TextView textView = (TextView)barView.findViewById(R.id.bar_label_text);
		percentView.setText( percent + "% - ");
		textView.setText( text );
		
		// The loop acts as a modulo over the colour count: with seven colours, index 9 becomes 2
		// and gets dot_3, the same slot as that bar's colour.
		int size = COLORS.length;
		int mIndex = index;
		while (mIndex >= size) {
			mIndex -= size;
		}
		
		// This default applies only if the switch matches nothing, which the wrap above prevents
		// while COLORS has seven entries.
		int drawable = R.drawable.dot_1;
		switch (mIndex) {
			case 0:
				drawable = R.drawable.dot_1;
				break;
			case 1:
				drawable = R.drawable.dot_2;
				break;
			case 2:
				drawable = R.drawable.dot_3;
				break;
			case 3:
				drawable = R.drawable.dot_4;
				break;
			case 4:
				drawable = R.drawable.dot_5;
				break;
			case 5:
				drawable = R.drawable.dot_6;
				break;
			case 6:
				drawable = R.drawable.dot_7;
				break;	
		}
		
		percentView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		barChartLabels.addView(barView);
		
		
	}
	
	private int subPadding = 0;
	private int subWidth = 0;
	
	private void createBar(int index, int size, int ratio, int percent) {
		View barView = inflater.inflate(R.layout.bar_item_view, null);
		TextView barText = (TextView) barView.findViewById(R.id.bar_text);
		barText.setText("" + percent + "%");
		RelativeLayout bar_layout = (RelativeLayout) barView.findViewById(R.id.item_bar);

		int MAX_WIDTH = ACUtils.px2dp(150);
		int WIDTH = MAX_WIDTH;
		int HEIGHT = ratio + ACUtils.px2dp(5);
		int MARGIN_RIGHT = 0;

		switch (size) {
			case 1:
			    MARGIN_RIGHT = ACUtils.px2dp(30);
			    subPadding = ACUtils.px2dp(30);
			    subWidth = 0;
			    WIDTH = MAX_WIDTH - subWidth;
			    break;
			case 2:
			    MARGIN_RIGHT = ACUtils.px2dp(30);
			    subPadding = ACUtils.px2dp(30);
			    subWidth = 0;
			    WIDTH = MAX_WIDTH - subWidth;
			    break;
			case 3:
			    MARGIN_RIGHT = ACUtils.px2dp(30);
			    subPadding = ACUtils.px2dp(30);
			    subWidth = 0;
			    WIDTH = MAX_WIDTH - subWidth;
			    break;
			case 4:
			    MARGIN_RIGHT = ACUtils.px2dp(20);
			    subPadding = ACUtils.px2dp(20);
			    subWidth = ACUtils.px2dp(25);
			    WIDTH = MAX_WIDTH - subWidth;
			    break;
			case 5:
			    MARGIN_RIGHT = ACUtils.px2dp(15);
			    subPadding = ACUtils.px2dp(15);
			    subWidth = ACUtils.px2dp(43);
			    WIDTH = MAX_WIDTH - subWidth;
			    break;
			case 6:
			    MARGIN_RIGHT = ACUtils.px2dp(10);
			    subPadding = ACUtils.px2dp(10);
			    subWidth = ACUtils.px2dp(55);
			    WIDTH = MAX_WIDTH - subWidth;
			    break;
			case 7:
			    MARGIN_RIGHT = ACUtils.px2dp(10);
			    subPadding = ACUtils.px2dp(10);
			    subWidth = ACUtils.px2dp(65);
			    WIDTH = MAX_WIDTH - subWidth;
			    break;
		}

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;
		
		// Screen size relative to a 720x1280 reference, in percent
		float percentwidth = (float) ((screenWidth/720f)*100);
		float percentHeight = (float) ((screenHeight/1280f)*100);
		
		if (index == size - 1) {
			MARGIN_RIGHT = 0;
			WIDTH = MAX_WIDTH - subPadding - subWidth;
		}

		float width = percentwidth%2;
		float Height = percentHeight%2;

		float width2=(WIDTH*percentwidth) / 100;
		float Height2=  (HEIGHT*percentHeight)/100;
		
		System.out.println(WIDTH);
		RelativeLayout.LayoutParams Textview = new RelativeLayout.LayoutParams(ACUtils.convertToDensityPixels(getActivity(), (int) width2), RelativeLayout.LayoutParams.WRAP_CONTENT);
		bar_layout.setLayoutParams(Textview);
		
		
		
		bar_layout.setPadding(0, 0, ACUtils.convertToDensityPixels(getActivity(), MARGIN_RIGHT), 0);

		
		TextView bar = (TextView) barView.findViewById(R.id.bar);
		
		size = COLORS.length;
		int mIndex = index;
		while (mIndex >= size) {
			mIndex -= size;
		}
		
		bar.setBackgroundColor(COLORS[mIndex]);
		RelativeLayout.LayoutParams Textview1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ACUtils.convertToDensityPixels(getActivity(), (int) Height2));
		Textview1.addRule(RelativeLayout.BELOW, R.id.bar_text);
		
		bar.setLayoutParams(Textview1);
		
		barChart.addView(barView);
	}
	
	/**
	 * Adds one bar whose frame is an equal share of MAX_WIDTH and a fixed 200 dp tall, with the
	 * coloured bar inside sized by percent and placed under its percent text.
	 */
	private void createBarNew(int index, int size, int percent) {
		View barView = inflater.inflate(R.layout.bar_item_view, null);
		AutoResizeTextView barText = (AutoResizeTextView) barView.findViewById(R.id.bar_text);
		
		// Single-digit values get a leading space, so 7 shows as " 7%".
		if (percent < 10)
			barText.setText(" " + percent + "%");
		else
			barText.setText(percent + "%");
		
		barText.enableSizeCache(false);
		barText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.f);
		barText.setMaxLines(1);
		
		RelativeLayout barFrame = (RelativeLayout) barView.findViewById(R.id.item_bar);
		TextView bar = (TextView) barView.findViewById(R.id.bar);
		
		// Width share per bar: with MAX_WIDTH at 1040 and four alternatives, 1040 * 0.25 = 260 px
		// each.
		float widthPercent = 1f / size;
		int barWidth = Math.round(MAX_WIDTH * widthPercent);
		
		float heightPercent = (float)percent / 100f;
		// Height scales linearly against the 200 dp frame: 46 percent gives 0.46 of that height,
		// and 100 percent fills it.
		int barHeight = Math.round(ACUtils.dp2px(200) * heightPercent);
		
		// A zero percent would give an invisible bar, so it gets a 5 dp stub instead.
		if (barHeight == 0)
			barHeight = ACUtils.dp2px(5);
		
		RelativeLayout.LayoutParams tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
		tv.addRule(RelativeLayout.BELOW, R.id.bar_text);
		bar.setLayoutParams(tv);
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(barWidth, ACUtils.dp2px(200));
		barFrame.setLayoutParams(p);
		
		int size2 = COLORS.length;
		int mIndex = index;
		while (mIndex >= size2) {
			mIndex -= size2;
		}
		
		bar.setBackgroundColor(COLORS[mIndex]);
		
		barChart.addView(barView);
	}

	@Override
	public void onResume() {
		super.onResume();
		

		
	}

	/**
	 * Stores the headline only; it reaches the view in onActivityCreated, so calls made after that
	 * do not change the screen.
	 */
	public void setHeadline(String text) {
		this.headline = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Writes the width in pixels into MAX_WIDTH instead of returning it. API 13 and later read it
	 * through getSize, and older releases use the deprecated getWidth.
	 */
	@SuppressWarnings("deprecation")
    public void getDisplayWidth(){
	    Display display = getActivity().getWindowManager().getDefaultDisplay();
	    // From Honeycomb MR2 on we can use the #getSize() method
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        Point size = new Point();
	        display.getSize(size);
	        MAX_WIDTH = size.x;
	    }
	    else {
	        MAX_WIDTH = display.getWidth();
	    }
	}
}
