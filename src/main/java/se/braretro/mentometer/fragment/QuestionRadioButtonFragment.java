/*
 * Shows one single-choice question as radio buttons, one for each alternative, along with a
 * headline, body text, an optional classified marker and an optional link. The caller sets the
 * text, link and alternatives through the setters before the view is created. The buttons are
 * rebuilt on every onResume, and the chosen position is kept in index, so the choice survives the
 * rebuild. The inherited value holds the chosen alternative's id, or "-1" when nothing is chosen.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import se.bradavo.resources.R;
import se.braretro.mentometer.model.ACAlternatives;

public class QuestionRadioButtonFragment extends QuestionFragment {
	/**
	 * Position of the checked alternative, or -1 for none; it also serves as that button's view
	 * id, so check(index) selects it again.
	 */
	int index = -1;
	String link;
    String text;
    String linkTitle;
    String headline;
    TextView headlineView;
    TextView textView;
    RadioGroup radioGroup;
    View layout;
    LinearLayout list;
    ArrayList<ACAlternatives> alternatives;
    private LayoutInflater inflater;
    private boolean classified = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.question_radiobutton_view, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);

		headlineView = (TextView) layout.findViewById(R.id.headline_text);
		textView = (TextView) layout.findViewById(R.id.question_text);
		radioGroup = (RadioGroup) layout.findViewById(R.id.radio_button_group);

		headlineView.setText(headline);
		textView.setText(text);
		
		list = (LinearLayout) layout.findViewById(R.id.radio_button_list);

		// Stored for populateList, which inflates a button for each alternative on every resume.
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TextView slideTextClassified = (TextView)layout.findViewById(R.id.question_text_classified);
		if(classified)slideTextClassified.setVisibility(View.VISIBLE);
		
		// linkTitle must be set before this point; an empty title leaves the link button hidden.
		if (linkTitle.length() > 0) {
			Button linkButton = (Button) layout.findViewById(R.id.link_button);
			linkButton.setVisibility(View.VISIBLE);
			linkButton.setText(linkTitle);
			linkButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browserIntent);
				}
			});
		}
	}

	@Override
	public void onResume() {
		// Rebuilt on every resume, so changes to the alternatives list show up when the fragment
		// returns.
		populateList();
		super.onResume();
	}
	
	private void populateList() {
		/** Reset the radiogroup */
		radioGroup.removeAllViews();
		// The group still holds the removed button's id, and check() ignores that same id.
		radioGroup.clearCheck();

		// Sets "-1" only when no value is set yet, so an earlier answer survives the rebuild.
		if (getValue() == null) setValue(String.valueOf(-1));
		
        for (int i = 0; i < alternatives.size(); i++) {
            final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.radio_button_for_question, null);
            radioButton.setText(alternatives.get(i).getText());
            // The id and the tag both equal the position; for example, checking the third button
            // gives index 2, and the value becomes the id of alternatives.get(2).
            radioButton.setId(i);
            radioButton.setTag(i);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
                        index = (Integer) buttonView.getTag();
                        setValue(String.valueOf(alternatives.get(index).getId()));
					}
				}
            });

            radioGroup.addView(radioButton);
        }
        
        // Checks the button again for the stored position; with -1, no button is checked, so the
        // value stays as it was.
        radioGroup.check(index);		
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}		

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public void setText(String text) {
		this.text = text;
	}

    /**
     * The list is stored as given and read on each populateList, so it must be set before
     * onResume.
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
