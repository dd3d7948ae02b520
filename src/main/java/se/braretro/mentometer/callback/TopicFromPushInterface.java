package se.braretro.mentometer.callback;

import se.braretro.mentometer.model.ACTopic;

/**
 * Outcome of ACHandelskammarenConnection.getTopicFromPush.
 */
public interface TopicFromPushInterface {

	void loadedTopicSuccess(ACTopic topic);

	void alreadyAnswered();

	void invalidRegistrationToken();

	void inactiveMember();

	void topicNotFound();

	void loadFailed();
}
