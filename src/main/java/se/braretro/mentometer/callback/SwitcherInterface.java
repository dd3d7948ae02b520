package se.braretro.mentometer.callback;

/**
 * Told by ACSwitch which side was pressed: 1 for yes, 0 for no.
 */
public interface SwitcherInterface {

	void onPress(int value);
}
