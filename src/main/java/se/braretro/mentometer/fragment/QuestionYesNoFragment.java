/*
 * Shows a yes/no question answered with a two-sided switch. The fragment registers itself as the
 * switch callback and records each press in its own value field through onPress. It hands that
 * value back to the switch when the view is rebuilt. Callers get the answer straight from the
 * switch through getValue, as its integer state turned into a string.
 */
package se.braretro.mentometer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import se.bradavo.resources.R;
import se.braretro.mentometer.callback.SwitcherInterface;
import se.braretro.mentometer.view.ACSwitch;

public class QuestionYesNoFragment extends QuestionFragment implements SwitcherInterface {

	ACSwitch choice;
	
	/**
	 * Switch state kept across view rebuilds; it stays -1 until a press arrives through onPress or
	 * onResume reads the switch.
	 */
	private int value = -1;
	
	View layout;
	
	TextView headlineView;
	TextView textView;
	
    String headline;
    String text;
    String link;
    String linkTitle;
    
	/**
	 * State if the question is classified or not
	 */
	private boolean classified = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		layout = inflater.inflate(R.layout.question_yes_no_view, container, false);
        return layout;
    }
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
		
		headlineView = (TextView)layout.findViewById(R.id.headline_text);
		textView = (TextView)layout.findViewById(R.id.question_text);
		
		headlineView.setText(headline);
		textView.setText(text);
		
		TextView slideTextClassified = (TextView)layout.findViewById(R.id.question_text_classified);
		
		if(classified){
			slideTextClassified.setVisibility(View.VISIBLE);
		}
		
		choice = (ACSwitch)layout.findViewById(R.id.question_switch);
		// Static call: the callback is set on the ACSwitch class, not on the choice instance.
		ACSwitch.setSwitcherInterface(this);
		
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
		
		//Set chosen
		choice.setValue(value);
	}
	
	@Override
	public void onResume() {
		
		// Re-reads the switch state, then clicks both sides so that one side ends last. Value 1
		// ends with clickLeft, value 0 ends with clickRight, and any other value, such as -1,
		// clicks neither. super.onResume runs only after this.
		value = choice.getValue();
		
		if(value == 1){
			choice.clickRight();
			choice.clickLeft();
		}else if(value == 0){
			choice.clickLeft();
			choice.clickRight();
		}
		
		super.onResume();
	}
	
	@Override
	public String getValue() {
		// Reads the switch directly rather than the value field, so the result reflects the switch
		// even before onPress has fired.
		return String.valueOf(choice.getValue());
	}

	public void setHeadline(String h){
		headline = h;
	}

	
	public void setText(String t){
		text = t;
	}
	
	public void setLink(String l){
		link = l;
	}
	
	public void setLinkTitle(String lT){
		linkTitle = lT;
	}
	
	public boolean isClassified() {
		return classified;
	}

	public void setClassified(boolean classified) {
		this.classified = classified;
	}
	
	@Override
	public void onPress(int i) {
		// Called through SwitcherInterface with the pressed side. The value is stored so that a
		// rebuilt view can restore it in onActivityCreated.
		value = i;
	}
	
	
	
}
