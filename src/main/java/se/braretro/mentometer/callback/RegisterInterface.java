package se.braretro.mentometer.callback;

/**
 * Outcome of ACHandelskammarenConnection.registerUser.
 */
public interface RegisterInterface {

	void registerSucceeded();

	void registerFailed(String errorMessage);
}
