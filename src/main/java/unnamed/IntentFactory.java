package unnamed;

import android.content.Context;
import android.content.Intent;

import com.elmevik.alarmclock.framework.core.AlarmReceiver;
import com.elmevik.alarmclock.module.activity.MainActivity;

/**
 * Builds the app's intents. State-change broadcasts go to AlarmReceiver with action
 * clock.alarm.digitalclock.change_state, the instance URI as data and the tag as category, so a
 * tag and an instance give one PendingIntent.
 */
public final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * A state change of instance id for AlarmReceiver; a null state is left out (which reads as a
     * re-enable) and is enough to match a pending one for cancelling.
     */
    public static Intent create(Context context, String tag, Long id, Integer state) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("clock.alarm.digitalclock.change_state");
        intent.addCategory(tag);
        intent.setData(EventsContract.buildUri(id));
        intent.putExtra("intent.extra.alarm.global.id", AlarmCache.getInstance().getGlobalId());
        if (state != null) {
            intent.putExtra("intent.extra.alarm.state", state.intValue());
        }
        return intent;
    }

    /**
     * Opens cls on an alarm: its trigger time and instance id.
     */
    public static Intent create(Context context, Class<?> cls, long time, long id) {
        return new Intent(context, cls).putExtra("time", time).putExtra("id", id);
    }

    public static Intent createActivityIntent(Context context, Class<?> cls, long id, int flag) {
        return new Intent(context, cls).putExtra("id", id).putExtra("flag", flag);
    }

    public static Intent createActivityIntent(Context context, Class<?> cls, Long id) {
        return new Intent(context, cls).putExtra("id", id);
    }

    /**
     * The bedside clock, told where it was opened from.
     */
    public static Intent createActivityIntent(Context context, String entrance) {
        return new Intent(context, ScreenSaveActivity.class).putExtra("click_entrance", entrance);
    }

    /**
     * The main screen, brought to front; a non-empty entrance is passed as "click_entrance".
     */
    public static Intent createIntent(Context context, String entrance) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (entrance != null && entrance.length() > 0) {
            intent.putExtra("click_entrance", entrance);
        }
        return intent;
    }
}
