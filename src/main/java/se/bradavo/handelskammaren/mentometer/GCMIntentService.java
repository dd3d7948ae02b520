package se.bradavo.handelskammaren.mentometer;

/**
 * All push handling is inherited from se.braretro.mentometer.GCMIntentService.
 */
public class GCMIntentService extends se.braretro.mentometer.GCMIntentService {
}
