package unnamed;

/**
 * Stand-in for the consent module's event tracker. The analytics service it reported to is not
 * part of this build, so each event only goes to the debug log.
 */
public class EventTracker {

    public static void trackEvent(String event) {
        DebugLog.info("EventTracker", event);
    }
}
