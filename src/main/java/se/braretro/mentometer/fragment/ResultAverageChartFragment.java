/*
 * Shows a headline, a text and the average value of an ACQuestions object passed in the "value"
 * argument, with the value suffix. setHeadline and setText only store strings, so they must be
 * called before onActivityCreated for their text to appear. A missing argument or a value of -1
 * finishes the activity instead.
 */
package se.braretro.mentometer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.bradavo.resources.R;
import se.braretro.mentometer.model.ACQuestions;

public class ResultAverageChartFragment extends Fragment {
	
	float value;
	String headline;
	String headlineDate;
	String text;
	TextView headlineView;
	TextView textView;
	ACQuestions questions;
	View layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.result_average_chart_view, container, false);

		return layout;
	}
	
	/**
	 * Whole values print without decimals, for example 3.0 gives "3" and 3.5 gives "3.5"; other
	 * values print the float's own digits, so 3.7f gives "3.7". The result is not locale-formatted.
	 */
	public static String formatNonZeroDecimal(float d) {
		// NaN casts to 0 and infinity to Long.MAX_VALUE, so neither compares equal and both take
		// the "%s" branch.
		return d == (long) d ? String.format("%d", (long) d) : String.format("%s", d);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.setHasOptionsMenu(true);
		this.setRetainInstance(true);
		
		// Value set
		questions = (ACQuestions)this.getArguments().getSerializable("value");
		
		// A null object or a value of -1 closes the hosting activity before any view is filled.
		if (questions == null || questions.getValue() == -1) {
			getActivity().finish();
			return;
		}
		
		headlineView = (TextView)layout.findViewById(R.id.result_header_text);
		textView = (TextView)layout.findViewById(R.id.result_text);
		headlineView.setText(headline);
		textView.setText(text);
		
		// Show the average value with its suffix
		TextView averageText = (TextView)layout.findViewById(R.id.average_text);
		float value = questions.getValue();
		// For example, a value of 4.0f prints "4", followed by one space and the suffix.
		averageText.setText(formatNonZeroDecimal(value) + " " + questions.getValueSuffix());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void setHeadline(String string) {
		headline = string;
	}
	
	public void setText(String string) {
		text = string;
	}
}
