package se.braretro.mentometer.callback;

/**
 * Outcome of ACHandelskammarenConnection.getVersionNumber.
 */
public interface VersionInterface {

	void loadedSucceeded(String version, String url, boolean refer);

	void invalidRequest();
}
