/*
 * Turns every event into one debug log line under the tag Analytics: the event name, then each
 * value separated by a space. Every public method writes through the one private helper.
 * getInstance ignores its context and returns the single shared object, whose instance methods log
 * exactly like the static ones. AnalyticsEvent is separate: it joins key/value pairs into one
 * query-string-like text that callers can pass on as a value.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this build: every event is only
 * written to the log under the tag "Analytics".
 */
public class Analytics {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking or null check.
     */
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance(Context context) {
        return instance;
    }

    /**
     * Values go through StringBuilder.append(Object), so a null value appears as the text null and
     * booleans as true or false. For example, log("set_24h", true) writes set_24h true, and
     * log("guide_show") writes just guide_show.
     */
    private static void log(String name, Object... values) {
        StringBuilder sb = new StringBuilder(name);
        for (Object value : values) {
            sb.append(' ').append(value);
        }
        Log.d("Analytics", sb.toString());
    }

    public static void logEvent(String name) { log(name); }
    public void logEvent(String name, String value) { log(name, value); }
    public void logEvent(String name, String value, String extra) { log(name, value, extra); }
    /**
     * Logged under the fixed name click, with the clicked item's name as its one value.
     */
    public void logClick(String name) { log("click", name); }

    public static void logTabSelected(String tab) { log("tab", tab); }
    public static void logGuideChoice(String choice) { log("guide_choice", choice); }
    public static void logEntrance(String entrance) { log("entrance", entrance); }
    public static void logGuideShown() { log("guide_show"); }
    public static void logMoreClicked() { log("more"); }
    public static void logSyncConfirmed() { log("sync_ok"); }
    public static void logDialogCancel() { log("sync_cancel"); }
    public static void logDialogShown() { log("sync_show"); }
    public static void logDeleteConfirm() { log("delete"); }
    public static void trackAlarmSwitch() { log("switch"); }
    public static void trackTipDismissed() { log("tip_dismiss"); }
    public static void logReset() { log("sw_reset"); }
    public static void logPause() { log("sw_pause"); }
    public static void logStart() { log("sw_start"); }
    public static void logLap() { log("sw_lap"); }
    public static void trackCalendar(boolean on) { log("set_calendar", on); }
    public static void trackHourFormat(boolean on) { log("set_24h", on); }
    public static void trackRingtone(boolean on) { log("set_fade_in", on); }
    public static void trackVibration(boolean on) { log("set_vibration", on); }
    public static void trackBedsideAuto(boolean on) { log("set_bedside_auto", on); }
    public static void trackAboutOpened() { log("about"); }
    public static void logFlashlightClick() { log("bs_flashlight"); }
    public static void logSkinClick() { log("bs_skin"); }
    public static void onResume() { log("bs_resume"); }
    public static void onPause() { log("bs_pause"); }
    public static void onDestroy() { log("bs_destroy"); }

    /** Key/value pairs of one event, built into a single text value. */
    public static class AnalyticsEvent {
        private final StringBuilder text = new StringBuilder();

        public static AnalyticsEvent create() {
            return new AnalyticsEvent();
        }

        /**
         * The & separator goes in only from the second pair on, so put("a","1").put("b","2")
         * builds a=1&b=2. Nothing is escaped, so an & or = inside a key or value ends up unchanged
         * in the text.
         */
        public AnalyticsEvent put(String key, String value) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(value);
            return this;
        }

        public String build() {
            return text.toString();
        }
    }
}
