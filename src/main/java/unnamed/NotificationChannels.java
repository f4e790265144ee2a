/*
 * Each public method makes sure a notification channel with a fixed id exists on API 26 and later,
 * then returns that id. On older versions nothing is created, but the id is still returned.
 * Callers can therefore pass the result to a notification builder on any API level. Channel
 * creation goes through the five-argument createChannel; the four-argument overload supplies
 * default importance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import clock.alarm.digitalclock.R;

public class NotificationChannels {
    public static String createFiringChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            // The same string serves as name and description.
            createChannel(context, "Firing", R.string.c5, R.string.c5, NotificationManager.IMPORTANCE_MAX);
        }

        // The id is returned on every API level, matching the one used to create the channel.
        return "Firing";
    }

    public static String createSnoozedChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel(context, "Snoozed", R.string.c9, R.string.c9, NotificationManager.IMPORTANCE_MAX);
        }

        return "Snoozed";
    }

    public static String createMissedChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            // The four-argument overload gives this channel default importance.
            createChannel(context, "Missed", R.string.c7, R.string.c7);
        }

        return "Missed";
    }

    public static String createStopwatchChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            // IMPORTANCE_LOW makes posting silent.
            createChannel(context, "Stopwatch", R.string.c_, R.string.c_, NotificationManager.IMPORTANCE_LOW);
        }

        return "Stopwatch";
    }

    public static String createTimersChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel(context, "Timers", R.string.ca, R.string.ca);
        }

        return "Timers";
    }

    public static String createFlashChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel(context, "Flash", R.string.c6, R.string.c6, NotificationManager.IMPORTANCE_MAX);
        }

        return "Flash";
    }

    public static String createBedSideChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel(context, "BedSide", R.string.c4, R.string.c4);
        }

        return "BedSide";
    }

    @TargetApi(26)
    private static void createChannel(Context context, String channelId, int nameRes, int descriptionRes, int importance) {
        // The Class-based getSystemService exists only from API 23, so this code relies on the
        // callers' API 26 check; a null manager creates nothing.
        NotificationManager manager = (NotificationManager)context.getSystemService(NotificationManager.class);
        if (manager != null) {
            // An existing channel is left as it is, so the name, description and importance here
            // are applied only the first time a given id is created.
            if (manager.getNotificationChannel(channelId) == null) {
                // Strings are resolved when the channel is created, so they are in the locale
                // active at that moment.
                String name = context.getString(nameRes);
                String description = context.getString(descriptionRes);
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                manager.createNotificationChannel(channel);
            }
        }
    }

    @TargetApi(26)
    private static void createChannel(Context context, String channelId, int nameRes, int descriptionRes) {
        createChannel(context, channelId, nameRes, descriptionRes, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
