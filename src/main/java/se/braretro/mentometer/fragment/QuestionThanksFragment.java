/*
 * Shows a closing thanks screen: it inflates its layout and fills in the headline and text stored
 * by setHeadline and setText, which must run before onActivityCreated. The remaining setters just
 * keep their values on the fragment.
 */
package se.braretro.mentometer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.bradavo.resources.R;
import se.braretro.mentometer.view.ACSeekBar;

public class QuestionThanksFragment extends QuestionFragment {

	
	
	String headline;
	String text;
	String linkTitle;
	String link;
	String valueSuffix;
	
	long maxValue;
	long minValue;
	
	View layout;
	
	TextView headlineView;
	TextView textView;
	TextView slideText;
	TextView slideTextTip;
	
	ACSeekBar slider;
	
	/**
	 * State if the question is classified or not
	 */
	private boolean classified = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		layout = inflater.inflate(R.layout.question_thanks_view, container, false);
        return layout;
    }
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps the stored headline and text through a configuration
		// change, so they are shown again when the view is rebuilt.
		setRetainInstance(true);
		
		headlineView = (TextView)layout.findViewById(R.id.headline_text);
		textView = (TextView)layout.findViewById(R.id.question_text);
		slideText = (TextView)layout.findViewById(R.id.question_thanks_text);
		
		headlineView.setText(headline);
		textView.setText(text);

		
	}
	
	public void setLink(String link){
		this.link = link;
	}
	
	public void setLinkTitle(String linkTitle){
		this.linkTitle = linkTitle;
	}
	
	/**
	 * Read only in onActivityCreated, so calling this after the view is built does not change the
	 * shown headline.
	 */
	public void setHeadline(String h){
		headline = h;
	}	
	
	public void setText(String t){
		text = t;
	}
	
	public void setMaxValue(long m){
		maxValue = m;
	}
	
	public void setMinValue(long mi){
		minValue = mi;
	}
	
	public void setValueSuffix(String s){
		valueSuffix = s;
	}

	public boolean isClassified() {
		return classified;
	}

	public void setClassified(boolean classified) {
		this.classified = classified;
	}
}
