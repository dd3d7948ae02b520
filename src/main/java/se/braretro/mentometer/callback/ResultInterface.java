package se.braretro.mentometer.callback;

/**
 * Outcome of ACHandelskammarenConnection.getResult.
 */
public interface ResultInterface {

	void loadedTopicSucceded();

	void loadedTopicFailed();

	void invalidRequest();

	void inactiveMember();

	void invalidRegistrationToken();
}
