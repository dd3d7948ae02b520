package se.braretro.mentometer.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Description:
 *		ACAnswer: The answers to one topic that could not be sent yet, serializable so they can be
 *		stored until UpdateServiceManager sends them.
 */

public class ACAnswer implements Serializable {

	private int topicId;
	/**
	 * Seconds since the epoch, taken when the topic was opened.
	 */
	private long timeStamp;
	/**
	 * Keys are "q" plus the question id, values the answers.
	 */
	private HashMap<String, String> questionsAndAnswers;

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public HashMap<String, String> getQuestionsAndAnswers() {
		return questionsAndAnswers;
	}

	public void setQuestionsAndAnswers(HashMap<String, String> questionsAndAnswers) {
		this.questionsAndAnswers = questionsAndAnswers;
	}
}
