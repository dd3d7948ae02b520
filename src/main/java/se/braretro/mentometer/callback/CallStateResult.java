package se.braretro.mentometer.callback;

/**
 * Outcome of a call that only succeeds or fails with a message.
 */
public interface CallStateResult {

	void CallSucceeded();

	void CallFailed(String error);
}
