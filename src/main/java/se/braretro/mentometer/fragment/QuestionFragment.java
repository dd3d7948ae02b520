package se.braretro.mentometer.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the question pages in QuestionActivity. value holds the answer as the server takes it;
 * null or "-1" means unanswered.
 */
public abstract class QuestionFragment extends Fragment {

	String value;
	private int questionId;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
}
