/*
 * Shows a question answered by choosing one of three or five positions, through either a seek bar
 * or a row of buttons that mirror it. maxValue picks the layout: exactly 2 gives three positions,
 * and any other value gives five. The slider position indexes both radioButtons and alternatives,
 * so button i, position i and alternatives.get(i) belong together, and the answer is that
 * alternative's id. setAlternatives and the other setters must run before onActivityCreated, where
 * the middle position starts selected and each alternative gets a numbered text label below the
 * slider.
 */
package se.braretro.mentometer.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import se.bradavo.resources.R;
import se.braretro.mentometer.model.ACAlternatives;

public class QuestionSliderPositioningFragment extends QuestionFragment {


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
	TextView slideTextTip;
	

	LinearLayout labelsLayout;

	/**
	 * Answer choices in slider order; index i holds the choice for slider position i.
	 */
	ArrayList<ACAlternatives> alternatives;
	
	/**
	 * Position buttons in slider order, filled in onActivityCreated. The list must stay aligned
	 * with the slider positions, because the listener indexes it by progress.
	 */
	ArrayList<Button> radioButtons;
	
	SeekBar slider;
	
	/**
	 * State if the question is classified or not
	 */
	private boolean classified = false;
	
	
	public SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {}
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			
			// Clears every button, then selects the one at progress, so only one stays
			// highlighted. Example: progress 3 in the five-choice layout selects the fourth button
			// and stores the id of alternatives.get(3).
			for(int i = 0; i < radioButtons.size(); i++){
				radioButtons.get(i).setSelected(false);
			}
			
			radioButtons.get(progress).setSelected(true);
			
			// With no alternatives, only the highlight changes and no answer is set.
			if(alternatives != null && alternatives.size() > 0){
				setValue(String.valueOf(alternatives.get(progress).getId()));
			}
			
		}
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		layout = inflater.inflate(R.layout.question_slider_positioning_view, container, false);
        return layout;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);

		headlineView = (TextView)layout.findViewById(R.id.headline_text);
		textView = (TextView)layout.findViewById(R.id.question_text);
		slider = (SeekBar)layout.findViewById(R.id.question_seekbar);
	
		labelsLayout = (LinearLayout)layout.findViewById(R.id.question_labels);
		
		TextView slideTextClassified = (TextView)layout.findViewById(R.id.question_text_classified);
		
		if(classified){
			slideTextClassified.setVisibility(View.VISIBLE);
		}
		
		// Recreated on each onActivityCreated, so buttons from an earlier view are dropped before
		// the new ones are added.
		radioButtons = new ArrayList<Button>();
		
		// linkTitle must be non-null here, so setLinkTitle has to run before the view is built; an
		// empty title keeps the link button hidden.
		if(linkTitle.length() > 0){
			Button linkButton = (Button)layout.findViewById(R.id.link_button);
			linkButton.setVisibility(View.VISIBLE);
			
			linkButton.setText(linkTitle);
			
			linkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(browserIntent);
					
				}
			});
		}
		
		View choices3 = layout.findViewById(R.id.seekbar_positioning_3_choices);
		View choices5 = layout.findViewById(R.id.seekbar_positioning_5_choices);
		View text3 = layout.findViewById(R.id.seekbar_positioning_3_text);
		View text5 = layout.findViewById(R.id.seekbar_positioning_5_text);
		
		// Exactly 2 selects the three-choice layout; every other maxValue, including 4, falls
		// through to the five-choice layout.
		if(maxValue == 2){
			choices3.setVisibility(View.VISIBLE);
			choices5.setVisibility(View.GONE);
			
			text3.setVisibility(View.VISIBLE);
			text5.setVisibility(View.GONE);
			
			TextView text1 = (TextView)layout.findViewById(R.id.seekbar_positioning_text_1);
			
			if(alternatives != null){
				text1.setText("1");
			}
			
			TextView text2 = (TextView)layout.findViewById(R.id.seekbar_positioning_text_2);
			if(alternatives != null){
				text2.setText("2");
			}
			
			TextView text3text = (TextView)layout.findViewById(R.id.seekbar_positioning_text_3);
			if(alternatives != null){
				text3text.setText("3");
			}
			
			// Middle of three positions. The change listener is attached only further down, so
			// this call does not reach it, and the answer and the r2 highlight are set by hand
			// here. A non-null alternatives list needs at least two entries for get(1).
			slider.setProgress(1);
			
			if(alternatives != null){
				setValue(String.valueOf(alternatives.get(1).getId()));
			}
			
			final Button r1 = (Button)layout.findViewById(R.id.radio1);
			r1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Selecting v directly covers a click on the current position, since
					// setProgress with an unchanged value does not notify the listener.
					v.setSelected(true);
					
					slider.setProgress(0);
					
				}
			});
			
			// Buttons are added in the order r1, r2, r3, so each list index matches its slider
			// position.
			radioButtons.add(r1);
			
			final Button r2 = (Button)layout.findViewById(R.id.radio2);
			r2.setSelected(true);
			r2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					slider.setProgress(1);
					
					v.setSelected(true);
				}
			});
			
			radioButtons.add(r2);
			
			final Button r3 = (Button)layout.findViewById(R.id.radio3);
			r3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					slider.setProgress(2);
					
					v.setSelected(true);
				}
			});
			
			radioButtons.add(r3);
			
			
		}else{
			
			choices3.setVisibility(View.GONE);
			choices5.setVisibility(View.VISIBLE);
			
			text3.setVisibility(View.GONE);
			text5.setVisibility(View.VISIBLE);
			
			TextView text1 = (TextView)layout.findViewById(R.id.seekbar_positioning_5_text1);
			
			if(alternatives != null && alternatives.size() > 0){
				text1.setText("1");
			}
			
			TextView text2 = (TextView)layout.findViewById(R.id.seekbar_positioning_5_text2);
			if(alternatives != null && alternatives.size() > 0){
				text2.setText("2");
			}
			
			TextView text3text = (TextView)layout.findViewById(R.id.seekbar_positioning_5_text3);
			if(alternatives != null && alternatives.size() > 0){
				text3text.setText("3");
			}
			
			TextView text4 = (TextView)layout.findViewById(R.id.seekbar_positioning_5_text4);
			if(alternatives != null && alternatives.size() > 0){
				text4.setText("4");
			}
			
			TextView text5Text = (TextView)layout.findViewById(R.id.seekbar_positioning_5_text5);
			if(alternatives != null && alternatives.size() > 0){
				text5Text.setText("5");
			}
			
			// Middle of five positions, set before the listener is attached, so the answer and the
			// r3 highlight are applied by hand. A non-empty list needs at least three entries for
			// get(2).
			slider.setProgress(2);
			
			if(alternatives != null && alternatives.size() > 0){
				setValue(String.valueOf(alternatives.get(2).getId()));
			}
			
			final Button r1 = (Button)layout.findViewById(R.id.seekbar_radio_5_choices_1);
			r1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					slider.setProgress(0);
					
					v.setSelected(true);
				}
			});
			
			// The five buttons are added in order r1 to r5, keeping each list index equal to its
			// slider position.
			radioButtons.add(r1);
			
			final Button r2 = (Button)layout.findViewById(R.id.seekbar_radio_5_choices_2);
			r2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					slider.setProgress(1);
					
					v.setSelected(true);
				}
			});
			
			radioButtons.add(r2);
			
			final Button r3 = (Button)layout.findViewById(R.id.seekbar_radio_5_choices_3);
			r3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					slider.setProgress(2);
					
					v.setSelected(true);
				}
			});
			r3.setSelected(true);
			
			radioButtons.add(r3);
			

			final Button r4 = (Button)layout.findViewById(R.id.seekbar_radio_5_choices_4);
			r4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					slider.setProgress(3);
					
					v.setSelected(true);
				}
			});
			
			radioButtons.add(r4);
			
			final Button r5 = (Button)layout.findViewById(R.id.seekbar_radio_5_choices_5);
			r5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					slider.setProgress(4);
					
					v.setSelected(true);
				}
			});
			radioButtons.add(r5);
			
		}
		
		slideTextTip = (TextView)layout.findViewById(R.id.question_seekbar_tip_text);
		
		headlineView.setText(headline);
		textView.setText(text);
		
		// The listener is attached after the default position was set, so from here on each
		// position change runs it.
		slider.setMax((int) maxValue);
		slider.setOnSeekBarChangeListener(seekbarChangeListener);
        
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if(alternatives != null){
        	for(int i = 0; i < alternatives.size(); i++){
        		
        		// The local layout shadows the field, so the fragment's root view is not replaced.
        		// Each label is inflated without a parent and then added to labelsLayout.
        		View layout = vi.inflate(R.layout.question_label_view, null);
        		
        		TextView labelText = (TextView)layout.findViewById(R.id.question_label_text);
        		
        		// Labels are numbered from one: the alternative at index 0 with text "Low" shows
        		// as "1. Low".
        		String start = String.valueOf(i+1);
        		
        		labelText.setText(start+". "+alternatives.get(i).getText());
        		labelsLayout.addView(layout);
        	}
        }
        
	}
	
	public void setLink(String link){
		this.link = link;
	}
	
	public void setLinkTitle(String linkTitle){
		this.linkTitle = linkTitle;
	}
	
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

	/**
	 * Stores the list as given. It is read in onActivityCreated and by the change listener, so it
	 * must be set before the view is built.
	 */
	public void setAlternatives(ArrayList<ACAlternatives> alternatives) {
		this.alternatives = alternatives;
	}

	public boolean isClassified() {
		return classified;
	}

	public void setClassified(boolean classified) {
		this.classified = classified;
	}
}
