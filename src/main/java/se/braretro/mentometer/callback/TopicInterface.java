package se.braretro.mentometer.callback;

/**
 * Outcome of ACHandelskammarenConnection.getTopics.
 */
public interface TopicInterface {

	void loadedTopicSucceded();

	void loadedTopicFailed();
}
