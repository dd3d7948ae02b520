package se.braretro.mentometer.callback;

/**
 * Outcome of ACHandelskammarenConnection.postAnswer.
 */
public interface AnswerInterface {

	void sendAnswerSucceeded();

	void sendAnswerFailed();

	void alreadyAnswered();

	void invalidRegistrationToken();

	void inactiveMember();

	void topicNotFound();

	void incompleteAnswer();
}
