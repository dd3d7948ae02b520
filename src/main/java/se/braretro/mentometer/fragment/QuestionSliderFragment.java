/*
 * Shows a numeric question whose answer is picked on a slider between minValue and maxValue, with
 * plus and minus buttons that step it by one. The setters must run before onActivityCreated, which
 * reads the stored fields while binding the inflated views. After that, the seek bar change
 * listener is the one path that updates the label, the inherited answer via setValue, and
 * currentProgress. The buttons only call setProgress and let that listener do the rest.
 */
package se.braretro.mentometer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;

import se.bradavo.resources.R;
import se.braretro.mentometer.view.ACSeekBar;

public class QuestionSliderFragment extends QuestionFragment {

	/**
	 * Last progress seen by the change listener; the plus and minus buttons step from this value.
	 */
	private int currentProgress;
	
	String headline;
	String text;
	String linkTitle;
	String link;
	String valueSuffix;
	
	long maxValue;
	long minValue;
	
	Button addValue;
	Button subValue;
	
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
	
	
	public SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {}
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			// Example: progress 1500 with suffix "km" shows as "1,500 km" in an English locale,
			// because the grouping separator follows the default locale. The answer stored below
			// stays the unformatted "1500".
			NumberFormat nf = NumberFormat.getInstance();
			
			String progressFormatted = nf.format(progress);
			
			slideText.setText(progressFormatted + " "+valueSuffix);
			
			setValue(String.valueOf(progress));
			
			currentProgress = progress;
		}
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		layout = inflater.inflate(R.layout.question_slider_view, container, false);
        return layout;
    }
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
		
		currentProgress = 0;
		
		headlineView = (TextView)layout.findViewById(R.id.headline_text);
		textView = (TextView)layout.findViewById(R.id.question_text);
		slider = (ACSeekBar)layout.findViewById(R.id.question_seekbar);
		slideText = (TextView)layout.findViewById(R.id.question_seekbar_text);
		slideTextTip = (TextView)layout.findViewById(R.id.question_seekbar_tip_text);
		
		addValue = (Button)layout.findViewById(R.id.question_add_button);
		subValue = (Button)layout.findViewById(R.id.question_sub_button);
		
		TextView slideTextClassified = (TextView)layout.findViewById(R.id.question_text_classified);
		
		// The classified marker keeps its layout visibility unless the flag is set.
		if(classified){
			slideTextClassified.setVisibility(View.VISIBLE);
		}
		
		headlineView.setText(headline);
		textView.setText(text);

		slider.setMax((int) maxValue);
		slider.setMin((int) minValue);
		slider.setOnSeekBarChangeListener(seekbarChangeListener);
		
		// Calls the listener directly so the label and answer show minValue before any touch. This
		// also moves currentProgress from 0 to minValue, which is where the buttons start
		// stepping. The slider's own position is not moved by this call.
		seekbarChangeListener.onProgressChanged(slider, (int) minValue, true);
		

		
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
		
		addValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clamped at maxValue: with currentProgress 10 and maxValue 10, v1 becomes 11 and
				// is cut back to 10. setProgress then reaches the change listener, which updates
				// currentProgress and the answer.
				int v1 = currentProgress + 1;
				
				if(v1 >= maxValue){
					v1 = (int) maxValue;
				}
				
				slider.setProgress(v1);
			}
		});
		
		subValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Mirror of the plus button, clamped at minValue: with currentProgress 0 and
				// minValue 0, v1 becomes -1 and is raised back to 0.
				int v1 = currentProgress - 1;
				
				if(v1 <= minValue){
					v1 = (int) minValue;
				}
				
				slider.setProgress(v1);
			}
		});
		
        // Falls back to the answer "-1" when the inherited value is still null after the steps
        // above.
        if(value == null){
        	setValue(String.valueOf(-1));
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

	public boolean isClassified() {
		return classified;
	}


	public void setClassified(boolean classified) {
		this.classified = classified;
	}

}
