/*
 * Shows one free-text question with a headline, body text, an optional classified marker and an
 * optional link button, and reads the answer from its text field. The caller sets the text and
 * flags through the setters before the view is created; onActivityCreated copies them into the
 * views. getValue reads the field directly, and the keyboard is hidden when the page stops being
 * visible.
 */
package se.braretro.mentometer.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import se.bradavo.resources.R;

public class QuestionFreeTextFragment extends QuestionFragment {

	String link;
    String text;
    String linkTitle;
    String headline;
    EditText freeText;
    TextView textView;
    TextView headlineView;
    View layout;
    /**
     * When true, onActivityCreated shows the classified marker view.
     */
    private boolean classified = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.question_free_text_view, container, false);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Starts the inherited value at "-1"; this class's getValue reads the text field instead.
        setValue(String.valueOf(-1));
		setHasOptionsMenu(true);
		setRetainInstance(true);

		freeText = (EditText) layout.findViewById(R.id.question_free_text);
		headlineView = (TextView) layout.findViewById(R.id.headline_text);
		textView = (TextView) layout.findViewById(R.id.question_text);
		headlineView.setText(headline);		
		textView.setText(text);
		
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
					// NEW_TASK lets the link open in a separate task from this app's screen.
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browserIntent);
				}
			});
		}
	}		

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// setUserVisibleHint can be called before the fragment is attached or its view is created,
		// so the activity and the field are both checked before the keyboard is hidden.
		if (!isVisibleToUser && getActivity() != null) {
			if (freeText != null) {
				InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(freeText.getWindowToken(), 0);
			}
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();
	}
		
	public void setHeadline(String headline) {
		this.headline = headline;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}
	
	public boolean isClassified() {
		return classified;
	}

	public void setClassified(boolean classified) {
		this.classified = classified;
	}
	
	/**
	 * Returns the field's current text, or null when nothing has been typed, so an empty answer
	 * counts as unanswered. It needs the view to have been created.
	 */
	@Override
	public String getValue() {
		String value = freeText.getText().toString();
		if (value.length() == 0 || value.equalsIgnoreCase("")) value = null;
		return value;
	}
}
