package se.bradavo.mentometer;

/**
 * All behaviour is inherited from se.braretro.mentometer.App.
 */
public class App extends se.braretro.mentometer.App {
}
