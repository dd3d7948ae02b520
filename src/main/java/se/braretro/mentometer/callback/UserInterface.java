package se.braretro.mentometer.callback;

/**
 * Outcome of ACHandelskammarenConnection.getUser.
 */
public interface UserInterface {

	void loadedUserSucceeded();

	void loadedFailed();

	void invalidRegistration();

	void inactiveMember();
}
