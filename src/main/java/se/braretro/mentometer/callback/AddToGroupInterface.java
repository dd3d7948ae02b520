package se.braretro.mentometer.callback;

/**
 * Outcome of ACHandelskammarenConnection.addUserToGroup.
 */
public interface AddToGroupInterface {

	void addToGroupSucceeded();

	void addToGroupFailed(String message);
}
