package se.bradavo.handelskammaren.mentometer;

/**
 * All behaviour is inherited from se.braretro.mentometer.App.
 */
public class App extends se.braretro.mentometer.App {
}
