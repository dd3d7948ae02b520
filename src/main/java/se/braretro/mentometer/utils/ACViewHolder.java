package se.braretro.mentometer.utils;

import android.view.View;
import android.widget.TextView;

/*
 * View holder for a list row
 */
public  class ACViewHolder {
	/**
	 * Caches a row's views so each recycled row looks them up only once.
	 */
	public TextView topicText, numberOfQuestions, timeLeft;
	public View rightBox, layout;
	public int index;
}
