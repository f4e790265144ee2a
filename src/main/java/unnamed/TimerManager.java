/*
 * Runs one countdown timer on a background thread and passes its state to the UI, a status-bar
 * notification and stored settings. start builds a CountdownThread, whose constructor saves the
 * hours, minutes, seconds, start time and remaining milliseconds to AppSettings. The thread then
 * ticks once per second and calls updateTime, which posts handler messages (what 1 for the time, 2
 * for progress, 3 for stop) and refreshes the notification text. The manager and the thread share
 * the stopRequested and paused flags and the notificationActive field, which decides how finely
 * the thread ticks. setHandler must be called before any message can flow, and reset needs the
 * handler to be non-null.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.util.Calendar;

public class TimerManager {

    /**
     * Replaced on each start and never set back to null, so after the first start it refers to the
     * latest thread, finished or not.
     */
    private CountdownThread timerThread = null;
    /**
     * While this is null, updateTime, sendProgress and sendStopMessage do nothing, and that
     * includes updateTime's zero check.
     */
    private Handler handler = null;
    private Dialog dialog = null;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    /**
     * True from the moment showNotification posts until cancelNotification; the countdown thread
     * reads it to choose 1 s ticks over 16 ms ticks.
     */
    private boolean notificationActive = false;
    // Last values shown in the notification detail text
    private int lastHour = 0;
    private int lastMinute = 0;
    private int lastSecond = 0;
    private static TimerManager instance = null;
    /**
     * Cleared by start and setPaused, set again by markReset; isReset reports it rather than the
     * thread state.
     */
    private boolean noTimerRunning = true;
    /**
     * Held while counting; released on pause and reset, and replaced by a fresh acquired lock on
     * each start.
     */
    private PowerManager.WakeLock wakeLock = null;

    public static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }

        return instance;
    }

    /**
     * Marks a paused countdown as stopped and leaves running or already stopped ones alone. Only
     * the flag is set, so isRunning turns false and isFinished turns true.
     */
    public void stopTimerThread() {
        if (timerThread != null && !timerThread.stopRequested && timerThread.paused) {
            timerThread.stopRequested = true;
        }
    }

    /**
     * Stops any countdown still running, swaps the wake lock for a newly acquired one and starts a
     * new thread from the given time. Errors from releasing the old lock, such as one already
     * released by a pause, are ignored.
     */
    public void start(int hour, int minute, int second) {
        if (timerThread != null && isRunning()) {
            timerThread.requestStop();
        }

        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception ex) {}
        }

        wakeLock = WakeLockHelper.newWakeLock(MainApp.getInstance().getApplicationContext());
        wakeLock.acquire();
        timerThread = new TimerManager.CountdownThread(hour, minute, second, true);
        timerThread.start();
        noTimerRunning = false;
        Analytics.getInstance(MainApp.getInstance().getApplicationContext()).logEvent("t_start", String.valueOf(timerThread.getTotalSeconds()));
    }

    /**
     * Only stopRequested is checked, so a paused countdown still counts as running.
     */
    public boolean isRunning() {
        boolean isRun = false;
        if (timerThread != null) {
            isRun = !timerThread.stopRequested;
        }

        return isRun;
    }

    /**
     * Because timerThread is never cleared, this is true only before the first start.
     */
    public boolean isIdle() {
        return (timerThread == null);
    }

    public boolean isPaused() {
        boolean isPause = false;
        if (timerThread != null) {
            isPause = timerThread.paused;
        }

        return isPause;
    }

    /**
     * True once a stop was requested on the current thread, whether by reset, stopTimerThread or
     * reaching zero.
     */
    public boolean isFinished() {
        boolean isFin = false;
        if (timerThread != null) {
            isFin = timerThread.stopRequested;
        }


        return isFin;
    }

    public boolean isReset() {
        return noTimerRunning;
    }

    public void markReset() {
        noTimerRunning = true;
    }

    /**
     * Stops the thread, tells the handler, removes the notification and drops the wake lock. 300
     * ms later it sends the time saved at start with arg 0, so the UI shows the starting value
     * again, then clears the stored start and remaining time. A null wake lock makes release
     * throw, and the catch swallows it; a null handler makes postDelayed throw.
     */
    public void reset() {
        if (timerThread != null) {
            timerThread.requestStop();
            sendStopMessage();
        }

        cancelNotification();
        try {
            wakeLock.release();
        } catch (Exception e) {}

        // lastMinute keeps its value, but showNotification zeros all three before it next writes
        // text.
        lastSecond = lastHour = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // These are the values saveState wrote when the countdown was started, not the
                // time that was left.
                int h = AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).getTimerHour();
                int m = AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).getTimerMinute();
                int s = AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).getTimerSecond();
                updateTime(h, m, s, 0);
                clearStoredTimer();
            }
        }, 300);
    }

    /**
     * Pausing releases the wake lock and clears the stored start and remaining time. Resuming
     * wakes the waiting thread, takes a new wake lock and stores the resume time with the
     * remaining milliseconds; for example, 90 s left stores 90000. The flag is set on the thread
     * before notify, so the woken loop sees paused as false and does not wait again.
     */
    public void setPaused(boolean isPaused) {
        if (timerThread == null) return;
        timerThread.setPaused(isPaused);
        if (isPaused) {
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                } catch (Exception ex) {}
            }
            clearStoredTimer();
        } else {
            synchronized (timerThread) {
                timerThread.notify();
            }
            // After any start this field is non-null even when the lock was released, so each
            // resume acquires a new lock.
            if (wakeLock != null) {
                wakeLock = WakeLockHelper.newWakeLock(MainApp.getInstance().getApplicationContext());
                wakeLock.acquire();
            }
            AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerStartTime(Calendar.getInstance().getTimeInMillis());
            AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerLeftTime(timerThread.getTotalSeconds() * 1000L);
        }

        noTimerRunning = false;
    }

    /**
     * Whole seconds left, which stay the same while paused; 0 before any start.
     */
    public long getRemainingSeconds() {
        long result = 0;
        if (timerThread != null) {
            result = timerThread.getTotalSeconds();
        }

        return result;
    }

    /**
     * Rebuilds the notification for the current paused state before posting it, so its button
     * matches that state.
     */
    public void showNotification() {
        createNotification(MainApp.getInstance().getApplicationContext(), isPaused());
        // Posts only while a countdown is running; notificationActive also switches the thread
        // to 1 s ticks.
        if (notification != null && isRunning()) {
            notificationActive = true;
            notificationManager.notify(159357, notification);
            TimerActionReceiver.register(MainApp.getInstance().getApplicationContext());
            flushPendingUpdate();
        }
    }

    /**
     * buildDetailText writes only when the shown value differs from the last one. Zeroing the
     * stored values first forces the latest time onto the freshly built notification.
     */
    private void flushPendingUpdate() {
        int h = lastHour;
        int m = lastMinute;
        int s = lastSecond;
        lastHour = lastMinute = lastSecond = 0;
        buildDetailText(h, m, s);
    }

    /**
     * Does nothing until a notification has been built once. Clearing notificationActive also
     * sends the thread back to 16 ms ticks with progress messages.
     */
    public void cancelNotification() {
        if (notification != null) {
            notificationActive = false;
            notificationManager.cancel(159357);
            TimerActionReceiver.unregister(MainApp.getInstance().getApplicationContext());
        }
    }

    /**
     * Each action has its own request code, so the three broadcasts stay separate PendingIntents
     * instead of replacing one another.
     */
    private PendingIntent createPauseIntent(Context context) {
        Intent alarmIntent = new Intent("cm_action_timer_pause");
        return PendingIntent.getBroadcast(context, 159358, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createStartIntent(Context context) {
        Intent alarmIntent = new Intent("cm_action_timer_start");
        return PendingIntent.getBroadcast(context, 159360, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createStopIntent(Context context) {
        Intent alarmIntent = new Intent("cm_action_timer_stop");
        return PendingIntent.getBroadcast(context, 159359, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the notification but does not post it. The expanded start button sends the start
     * broadcast when paused and the pause broadcast otherwise. Both the stop button and swiping
     * the notification away send the stop broadcast, and tapping the body opens the activity from
     * IntentFactory.
     */
    public void createNotification(Context context, boolean paused) {
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews snContentView = new RemoteViews(context.getPackageName(), R.layout.cp);
        RemoteViews snContentExpView = new RemoteViews(context.getPackageName(), R.layout.co);

        snContentView.setTextViewText(R.id.notification_name, context.getResources().getString(R.string.hf));
        snContentExpView.setTextViewText(R.id.notification_name, context.getResources().getString(R.string.hf));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createTimersChannel(context))
                .setSmallIcon(R.drawable.fg)
                .setCustomContentView(snContentView)
                .setCustomBigContentView(snContentExpView)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setAutoCancel(true);

        if (paused) {
            snContentExpView.setTextViewText(R.id.btn_start,
                    context.getResources().getString(R.string.gu));
            snContentExpView.setOnClickPendingIntent(R.id.btn_start, createStartIntent(context));
        } else {
            snContentExpView.setTextViewText(R.id.btn_start,
                    context.getResources().getString(R.string.fw));
            snContentExpView.setOnClickPendingIntent(R.id.btn_start, createPauseIntent(context));
        }

        snContentExpView.setOnClickPendingIntent(R.id.timer_stop_button, createStopIntent(context));

        Intent openIntent = IntentFactory.createIntent(context, "");
        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 159357, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        snContentView.setOnClickPendingIntent(R.id.timer_body_content, openPendingIntent);
        snContentExpView.setOnClickPendingIntent(R.id.timer_body_content, openPendingIntent);

        builder.setDeleteIntent(createStopIntent(MainApp.getInstance().getApplicationContext()));
        notification = builder.build();
    }

    /**
     * Sends what 1 with the text "h;m;s" and arg as arg1; for example, 0, 1, 5 gives "0;1;5". The
     * thread passes 1 and reset passes 0. When the three values sum to zero, the countdown is
     * ended: the notification is removed, the state is marked reset, the thread is stopped and a
     * stop message is sent.
     */
    public void updateTime(int hour, int minute, int second, int arg) {
        if (handler != null) {
            String time = hour + ";" + minute + ";" + second;
            Message msg = handler.obtainMessage(1, arg, 0, time);
            msg.sendToTarget();

            if (notificationActive && notification != null) {
                buildDetailText(hour, minute, second);
            }

            // On its last tick this runs on the countdown thread itself, so requestStop ends that
            // thread's own loop.
            int stopTime = hour + minute + second;
            if (stopTime == 0) {
                cancelNotification();
                markReset();
                if (timerThread != null) {
                    timerThread.requestStop();
                    sendStopMessage();
                }
            }
        }
    }

    /**
     * Picks one format by the largest nonzero unit and posts only when that unit's value has
     * changed; at 2:10:00 after 2:10:01 the hour is still 2, so nothing is posted. Under a minute,
     * text is written once, on the tick after a zero-second value such as 0:01:00 going to
     * 0:00:59. The new values are recorded as last either way.
     */
    private String buildDetailText(int hour, int minute, int second) {
        boolean timeChanged = true;
        String hours = String.format("%d ", hour) + MainApp.getInstance().getApplicationContext().getResources().getString(R.string.db);
        String minutes = String.format("%d ", minute) + MainApp.getInstance().getApplicationContext().getResources().getString(R.string.f9);
        String[] formats = MainApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.timer_notifications);
        String detail = "";
        if (hour != 0) {
            if (lastHour != hour) detail = String.format(formats[1], hours);
            else timeChanged = false;
        } else if (minute != 0) {
            if (lastMinute != minute) detail = String.format(formats[2],"", minutes);
            else timeChanged = false;
        } else if (second != 0) {
            if (lastSecond != 0) timeChanged = false;
            else detail = String.format(formats[0],"");
        } else timeChanged = false;

        if (timeChanged) {
            notification.contentView.setTextViewText(R.id.notification_detail, detail);
            // bigContentView exists only from Jelly Bean on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView.setTextViewText(R.id.notification_detail, detail);
            }
            notificationManager.notify(159357, notification);
        }

        lastHour = hour;
        lastMinute = minute;
        lastSecond = second;

        return detail;
    }

    /**
     * Sends what 2 with "elapsed;initial"; 16 ms into a 60 s countdown the first field is near
     * 59.984 and the second is 60.0, because the long is widened to double.
     */
    public void sendProgress(double elapsedTime, double elapsedTimeInit) {
        if (handler != null) {
            String time = elapsedTime + ";" + elapsedTimeInit;
            Message msg = handler.obtainMessage(2, time);
            msg.sendToTarget();
        }
    }

    public void sendStopMessage() {
        if (handler != null) {
            Message msg = handler.obtainMessage(3);
            msg.sendToTarget();
        }
    }

    /**
     * Must be called before reset, and before any time, progress or stop message can reach the UI.
     */
    public void setHandler(Handler myHandler) {
        handler = myHandler;
    }

    /**
     * Shows the end-of-timer dialog, then plays the timer ringtone and vibrates if that setting is
     * on. If the activity is finishing or show throws, no sound plays; one second later the dialog
     * reference is dropped and AlarmNotifier.cleanup runs.
     */
    public void showTimerEndDialog(final Activity activity) {
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(activity);
        builder.setMessage(activity.getString(R.string.cz));
        builder.setTitle(activity.getString(R.string.hf));
        builder.setPositiveButton(activity.getString(R.string.cf),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TimerManager.this.dialog!= null) {
                            TimerManager.this.dialog.dismiss();
                        }
                    }
                });

        dialog = builder.create();
        // Any dismissal stops the ringing and hands the timer event to AlarmStateManager.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface actdialog) {
                AlarmPlayer.getInstance(activity).stop();
                AlarmStateManager.cancelAlarmsForType(
                        activity,
                        -10L,
                        EventType.TIMER.getId());
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TimerManager.this.dialog = null;
                        AlarmNotifier.cleanup(MainApp.getInstance().getApplicationContext());
                    }
                }, 1000);
                return;
            }
        } else {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimerManager.this.dialog = null;
                    AlarmNotifier.cleanup(MainApp.getInstance().getApplicationContext());
                }
            }, 1000);
            return;
        }

        Analytics.getInstance(activity).logEvent("timerend");
        Uri baseUri = AlarmUtils.getDefaultRingtoneUri(activity, EventType.TIMER.getId());
        AlarmPlayer.getInstance(activity).play(baseUri, 60000, true, true, null);

        if (AppSettings.getInstance(activity).isRingVibration()) {
            Vibrator vibrator = (Vibrator)activity.getSystemService(Activity.VIBRATOR_SERVICE);
            // Waits 200 ms, vibrates 400, pauses 200, vibrates 400; a repeat index of -1 plays the
            // pattern once.
            vibrator.vibrate(new long[] {200,400,200,400}, -1);
        }
    }

    /**
     * The total the thread started from, unchanged by ticks or pauses.
     */
    public long getInitialSeconds() {
        long result = 0;
        if (timerThread != null) {
            result = timerThread.getInitialSeconds();
        }

        return result;
    }

    /**
     * Leaves the saved hour, minute and second in place, which is what reset reads back.
     */
    public void clearStoredTimer() {
        AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerStartTime(0);
        AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerLeftTime(0);
    }

    /**
     * Holds the remaining time as hours, minutes and seconds. Each tick renormalizes them through
     * adjustSeconds, so 0:90:00 becomes 1:29:59 after one second.
     */
    class CountdownThread extends Thread {
        private int hour = 0;
        private int minute = 0;
        private int second = 0;
        private long initialSeconds = 0;
        /**
         * Written from the manager's callers and read by this thread.
         */
        private boolean stopRequested = false;
        private boolean paused = false;

        /**
         * Records the starting total and saves the time to AppSettings before the thread is
         * started.
         */
        public CountdownThread(int hour, int minute, int second, boolean vibrate) {
            super();
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            this.initialSeconds = getTotalSeconds();
            saveState();
        }

        public long getInitialSeconds() {
            return initialSeconds;
        }

        /**
         * For 0:01:30 this stores 90000 ms left along with the current clock time; setPaused and
         * clearStoredTimer later overwrite these two values.
         */
        private void saveState() {
            AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerHour(hour);
            AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerMinute(minute);
            AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerSecond(second);
            AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerStartTime(Calendar.getInstance().getTimeInMillis());
            AppSettings.getInstance(MainApp.getInstance().getApplicationContext()).setTimerLeftTime(getTotalSeconds() * 1000L);
        }

        /**
         * The flag is set before notify, so a thread waiting in the pause loop wakes, sees it and
         * returns.
         */
        public void requestStop() {
            stopRequested = true;
            synchronized (this) {
                notify();
            }
        }

        public void setPaused(boolean pause) {
            paused = pause;
        }

        /**
         * The long constants keep large hour counts from overflowing int; for example, 1:02:03
         * gives 3723.
         */
        public long getTotalSeconds() {
            return hour * 3600L + minute * 60L + (second);
        }

        /**
         * Shifts the total by delta seconds and splits it again; delta*1000/1000.0F turns the sum
         * into a float, which the cast truncates. For example, 1:00:00 with -1 gives 3599, so
         * 0:59:59.
         */
        public void adjustSeconds(int delta) {
            long total = (long) (getTotalSeconds() + delta * 1000 / 1000.0F);
            long h = total / 3600;
            total -= h * 3600;
            long m = total / 60;
            long s = total - m * 60;

            hour = (int) (h);
            minute = (int) (m);
            second = (int) (s);
        }

        @Override
        public void run() {

            // The clock time, in ms, at which the second being counted began; each counted second
            // moves it on by 1000 ms, so time slept past the end of one second counts toward the
            // next instead of making the countdown late.
            long secondStart = System.nanoTime() / 1000000L;
            // A countdown started at 0:00:00 never enters this loop and never ticks.
            while (!stopRequested && getTotalSeconds() > 0) {
                try {

                    int millis = 0;
                    // Fractional seconds left, lowered after each sleep and sent as progress.
                    double elapsedTime = getTotalSeconds();
                    // Without the notification, the second is split into 16 ms sleeps, each
                    // sending a progress message. With the notification shown, one sleep to the
                    // end of the second is used and no progress is sent. millis is the time since
                    // the second began, paused time left out.
                    while (millis < 1000) {
                        if (!notificationActive) {
                            int interval = 16;
                            Thread.sleep(interval);
                            elapsedTime -= 0.016;
                            sendProgress(elapsedTime, initialSeconds);
                        } else {
                            int interval = 1000 - millis;
                            Thread.sleep(interval);
                            elapsedTime -= 1.0;
                        }

                        // The pause check comes after each sleep, so pausing takes effect within
                        // one step. The loop waits on this thread's monitor until setPaused(false)
                        // clears the flag and calls notify, or requestStop wakes it to end. The
                        // flag is read under the monitor, so a notify cannot come between the
                        // check and the wait.
                        long pausedAt = System.nanoTime() / 1000000L;
                        synchronized (this) {
                            while (paused && !stopRequested) {
                                try {
                                    wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Time spent paused moves the second's start forward, so it does not count
                        // toward the second.
                        secondStart += System.nanoTime() / 1000000L - pausedAt;
                        millis = (int) (System.nanoTime() / 1000000L - secondStart);
                        // A stop during a sleep or a pause returns without a final tick or
                        // updateTime call.
                        if (stopRequested) {
                            return;
                        }
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                secondStart += 1000;
                // Only after a full second does the count drop and the new time go out with arg 1.
                adjustSeconds(-1);
                updateTime(hour, minute, second, 1);
            }
        }
    }
}
