/*
 * Runs one stopwatch: a Handler loop every 16 ms adds real elapsed time to a Lap model, pushes the
 * formatted text to a StopwatchTextListener and reports state changes to a StopwatchStateListener.
 * start moves it to running and pause to paused, and only reset from paused returns it to stopped.
 * While notifying, the same loop refreshes an ongoing notification about once a second. The
 * notification's buttons send broadcasts that actionReceiver turns into pause, start, lap and
 * reset calls. startNotifying needs the running state, and the receiver stays registered until
 * stopNotifying.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;

/**
 * This class is an implementation of a stopwatch which sends ticks to
 * {@link StopwatchTextListener} and {@link StopwatchStateListener}. Also,
 * this class is able to show a status bar notification while the stopwatch runs.
 */
public class StopwatchManager {

	/**
	 * Listener to receive text on stopwatch ticks.
	 */
	public interface StopwatchTextListener {
		/** Receive the main time text. */
		void onTimeText(String timeText);

		/** Receive the detailed fraction text, prefixed with ".". */
		void onDetailText(String detailText);
	}

	/**
	 * Listener to receive states of stopwatch.
	 */
	public interface StopwatchStateListener {
		/** Correspond with {@link StopwatchManager#reset()}. */
		void onStopped();

		/** Correspond with {@link StopwatchManager#start()}. */
		void onRunning();

		/** Correspond with {@link StopwatchManager#pause()}. */
		void onPaused();

		/** Correspond with {@link StopwatchManager#lap()}. */
		void onLap();
	}

	private static StopwatchManager instance;
	/**
	 * Shared by notify and cancel, so each update replaces the same notification and stopNotifying
	 * removes it.
	 */
	private static final int NOTIFICATION_ID = 222101;
	private static final long DEFAULT_PERIOD = 16; // How often to sync UI, ms

	private static final int PENDING_INTENT_REQUEST_CODE_PAUSE = 222111;
	private static final int PENDING_INTENT_REQUEST_CODE_LAP = 222112;
	private static final int PENDING_INTENT_REQUEST_CODE_START = 222113;
	private static final int PENDING_INTENT_REQUEST_CODE_RESET = 222114;

	private static final int STATE_STOPPED = 0;
	private static final int STATE_RUNNING = 1;
	/**
	 * Public so callers can compare it with getState().
	 */
	public static final int STATE_PAUSED = 2;

	private int state;

	/**
	 * elapsedRealtime at the last time model was credited; each credit adds now minus this value
	 * and then moves it forward, so no interval is counted twice.
	 */
	private long lastTickTime;
	private Lap model;

	private ArrayList<Lap> laps;
	/**
	 * A counter, not a clock: it grows by DEFAULT_PERIOD per tick and resets on each refresh,
	 * which fires once it reaches 1000, on the 64th tick from zero (63 × 16 = 1008) and then every
	 * 63 ticks.
	 */
	private int elapsedMs = 0;

	private Notification notification;
	private NotificationManager notificationManager;

	private Context context;
	private Handler handler;
	/**
	 * Set by startNotifying and cleared by stopNotifying and reset; only while it is set does the
	 * tick refresh the notification.
	 */
	private boolean notifyPeriodically;
	private Runnable tickRunnable;
	private StopwatchTextListener textListener;
	private StopwatchStateListener stateListener;

	private StopwatchManager(Context context) {

		this.context = context;
		state = STATE_STOPPED;
		model = new Lap();
		// Created without a Looper argument, so ticks run on the thread that first built the
		// instance.
		handler = new Handler();
		elapsedMs = 0;
		// Credits the real time since the last tick, so late Handler runs lose no time, then
		// reposts itself; the loop ends only when its callbacks are removed.
		tickRunnable = new Runnable() {

			@Override
			public void run() {
				long time = SystemClock.elapsedRealtime();
				model.addElapsed(time - lastTickTime);

				lastTickTime = time;
				if (textListener != null) {
					textListener.onDetailText("." + model.getLabel());
					textListener.onTimeText(model.getDisplayText());
				}
				if (notifyPeriodically) {
					if (elapsedMs >= 1000) {
						updateNotification(true);
						elapsedMs = 0;
					}
					elapsedMs += DEFAULT_PERIOD;
				}
				handler.postDelayed(this, DEFAULT_PERIOD);
			}
		};
		// init laps
		laps = new ArrayList<Lap>();
		// init notification manager
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// init RemoteViews
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.cn);

		RemoteViews CustomOngoingNotification = new RemoteViews(
				context.getPackageName(),
				R.layout.cl);
		// init notificationBuilder

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context, NotificationChannels.createStopwatchChannel(context))
				.setSmallIcon(R.drawable.ff)
				.setCustomContentView(remoteView)
				.setCustomBigContentView(CustomOngoingNotification)
				.setOngoing(true).setAutoCancel(false);

		// init contentIntent
		Intent bodyIntent = IntentFactory.createIntent(context, "");

		// Uses the same request code as updateNotification, so FLAG_UPDATE_CURRENT updates one
		// PendingIntent rather than adding another.
		PendingIntent pendBodyIntent = PendingIntent.getActivity(context,
				handler
				.hashCode(), bodyIntent, PendingIntent
				.FLAG_UPDATE_CURRENT);

		remoteView.setOnClickPendingIntent(
				R.id.stopwatch_body_content, pendBodyIntent);
		CustomOngoingNotification.setOnClickPendingIntent(
				R.id.stopwatch_body_content,
				pendBodyIntent);

		notificationBuilder
				.setPriority(NotificationCompat.PRIORITY_MAX);

		notification = notificationBuilder
				.build();

		notifyPeriodically = false;
	}
	
	/**
	 * Return the way to access stopwatch UI controller.
	 */
	public static StopwatchManager getInstance(Context context) {
		// The passed context is ignored; the instance is built with the application context from
		// MainApp.
		if (instance == null) {
			synchronized (StopwatchManager.class) {
				if (instance == null) {
					instance = new StopwatchManager(MainApp
							.getInstance().getApplicationContext());
				}
			}
		}

		return instance;
	}

	/**
	 * Construct a Lap object from current stopwatch interval.
	 */
	public Lap getCurrentLap() {
		return model.copy();
	}

	public int getElapsed() {
		// The long elapsed value is narrowed to int, which is exact up to Integer.MAX_VALUE ms,
		// about 24.8 days.
		return (int) model.elapsed;
	}

	public void setTextListener(StopwatchTextListener listener) {
		textListener = listener;
	}

	public void setStateListener(StopwatchStateListener listener) {
		stateListener = listener;
	}

	/**
	 * Bind <code>StopwatchTextListener</code> to this controller. Also, refresh
	 * stopwatch state according to current state.
	 */
	public void bind(StopwatchTextListener textListener,
			StopwatchStateListener stateListener) {
		// stateListener must be non-null, since it is called directly. A paused stopwatch gets its
		// text pushed here because no ticks run, a running one gets text on the next tick, and a
		// stopped one gets none.
		setTextListener(textListener);
		setStateListener(stateListener);

		switch(state){
		case STATE_STOPPED:
			stateListener.onStopped();
			break;
		case STATE_PAUSED:
			stateListener.onPaused();
			if (textListener != null) {
				textListener.onDetailText("." + model.getLabel());
				textListener.onTimeText(model.getDisplayText());
			}
			break;
		case STATE_RUNNING:
			stateListener.onRunning();
			break;
		default:
                break;
		}
	}

	public void unbind() {
		setTextListener(null);
		setStateListener(null);
	}

	/**
	 * Acts only when paused: the model and laps are cleared, notification refresh stops and the
	 * loop is removed; in the running or stopped state the call does nothing.
	 */
	public void reset() {
		if (state == STATE_PAUSED) {
			state = STATE_STOPPED;
			model.reset();
			laps.clear();
			notifyPeriodically = false;
			handler.removeCallbacks(tickRunnable);
			if (stateListener != null) {
				stateListener.onStopped();
			}
			Analytics.logReset();
		}
	}

	/**
	 * From stopped or paused it starts; the analytics event is logged before the state changes.
	 */
	public void toggle() {
		if (state == STATE_RUNNING) {
			Analytics.logPause();
			pause();
		} else {
			Analytics.logStart();
			start();
		}
	}

	public void start() {
		// Resetting the reference time leaves the paused span out: paused at 5000 and started at
		// 9000, the first tick adds about 16 ms, not 4016.
		lastTickTime = SystemClock.elapsedRealtime();

		state = STATE_RUNNING;

		handler.post(tickRunnable);
		if (stateListener != null) {
			stateListener.onRunning();
		}
	}

	public void pause() {
		handler.removeCallbacks(tickRunnable);
		state = STATE_PAUSED;

		if (stateListener != null) {
			stateListener.onPaused();
		}
	}

	public void lap() {
		// Laps are recorded only while running and are capped at 100.
		if (state == STATE_RUNNING && laps.size() < 100) {
			laps.add(model.copy());
			if (stateListener != null) {
				stateListener.onLap();
			}
			Analytics.logLap();
		}
	}

	/**
	 * Stops the ticks without changing state, yet the time still counts: stopped at 2000 and
	 * restarted at 7000, the first tick adds 5000.
	 */
	public void stopTicking() {
		if (state == STATE_RUNNING) {
			handler.removeCallbacks(tickRunnable);
		}
	}

	public boolean isStopped() {
		return state == STATE_STOPPED;
	}

	public void restartTicking() {
		if (state == STATE_RUNNING) {
			// Removing first leaves a single loop even if one was already posted.
			handler.removeCallbacks(tickRunnable);
			handler.post(tickRunnable);
		}
	}

	public ArrayList<Lap> getLaps() {
		return laps;
	}

	/**
	 * Send a notification to status bar and refresh it per second.
	 */
	public void startNotifying() {
		// Only while running. The receiver is registered afresh on every call, never twice.
		if (state != StopwatchManager.STATE_RUNNING) {
			return;
		}
		notifyPeriodically = true;
		updateNotification(true);

		registerActionReceiver();
	}

	/**
	 * Cancel stopwatch notification.
	 */
	public void stopNotifying() {
		// refresh text of the bound listener
		if (textListener != null) {
			textListener.onDetailText("." + model.getLabel());
			textListener.onTimeText(model.getDisplayText());
		}

		// cancel notification
		notifyPeriodically = false;
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}

		// Once unregistered, the notification's buttons no longer reach this manager.
		unregisterActionReceiver();
	}

	public int getState() {
		return state;
	}

	/**
	 * Credits pending elapsed time before reading the text, so the notification shows the current
	 * value. running chooses the buttons: pause and lap while running, start and reset otherwise.
	 */
	public void updateNotification(boolean running) {
		long time = SystemClock.elapsedRealtime();
		model.addElapsed(time - lastTickTime);
		lastTickTime = time;

		// Fresh views are built on each call, so no earlier text or click target carries over.
		RemoteViews remoteOngoingNotification = new RemoteViews(
				context.getPackageName(),
				R.layout.cn);

		RemoteViews BigCustomOngoingNotification = new RemoteViews(
				context.getPackageName(),
				R.layout.cl);
		String text = model.getDisplayText();
		BigCustomOngoingNotification.setTextViewText(
				R.id.notification_detail,
				text);
		remoteOngoingNotification.setTextViewText(
				R.id.notification_detail,
				text);
		if (running) {

			BigCustomOngoingNotification.setTextViewText(
					R.id.stopwatch_start_button,
					context.getResources().getString(R.string.fw));
			BigCustomOngoingNotification.setOnClickPendingIntent(
					R.id.stopwatch_start_button, pausePendingIntent());

			BigCustomOngoingNotification.setTextViewText(
					R.id.stopwatch_stop_button,
					context.getResources().getString(R.string.fe));	
			BigCustomOngoingNotification.setOnClickPendingIntent(
					R.id.stopwatch_stop_button, lapPendingIntent());
		} else {
			BigCustomOngoingNotification.setTextViewText(
					R.id.stopwatch_start_button,
					context.getResources().getString(R.string.gu));
			BigCustomOngoingNotification.setOnClickPendingIntent(
					R.id.stopwatch_start_button, startPendingIntent());
			BigCustomOngoingNotification.setTextViewText(
					R.id.stopwatch_stop_button,
					context.getResources().getString(R.string.g4));
			BigCustomOngoingNotification.setOnClickPendingIntent(
					R.id.stopwatch_stop_button, resetPendingIntent());
		}

		// content intent
		Intent contentIntent = IntentFactory.createIntent(context, "");
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				handler
				.hashCode(), contentIntent, PendingIntent
				.FLAG_UPDATE_CURRENT);

		remoteOngoingNotification
				.setOnClickPendingIntent(
						R.id.stopwatch_body_content,
						pendingIntent);
		BigCustomOngoingNotification.setOnClickPendingIntent(
				R.id.stopwatch_body_content,
				pendingIntent);
		// The expanded view is attached only on Jelly Bean and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.bigContentView = BigCustomOngoingNotification;
		}
		notification.contentView = remoteOngoingNotification;
		notificationManager.notify(NOTIFICATION_ID, notification);

	}

	private PendingIntent startPendingIntent() {
		Intent intent = new Intent("cm_action_stopwatch_start");
		return PendingIntent.getBroadcast(context,
				PENDING_INTENT_REQUEST_CODE_START,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent pausePendingIntent() {
		Intent intent = new Intent("cm_action_stopwatch_pause");
		return PendingIntent.getBroadcast(context,
				PENDING_INTENT_REQUEST_CODE_PAUSE,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent lapPendingIntent() {
		Intent intent = new Intent("cm_action_stopwatch_lap");
		return PendingIntent.getBroadcast(context,
				PENDING_INTENT_REQUEST_CODE_LAP,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent resetPendingIntent() {
		Intent intent = new Intent("cm_action_stopwatch_reset");
		return PendingIntent.getBroadcast(context,
				PENDING_INTENT_REQUEST_CODE_RESET,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void registerActionReceiver() {
		unregisterActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cm_action_stopwatch_pause");
		filter.addAction("cm_action_stopwatch_start");
		filter.addAction("cm_action_stopwatch_lap");
		filter.addAction("cm_action_stopwatch_reset");
		context.registerReceiver(actionReceiver, filter);
	}

	private void unregisterActionReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that isn't
			// registered; ignoring it lets this run before any registration.
			context.unregisterReceiver(actionReceiver);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Pause and start also redraw the buttons for the new state; lap leaves the
			// notification to the next periodic refresh.
			if (intent.getAction().equals(
					"cm_action_stopwatch_pause")) {
				pause();
				updateNotification(false);
			} else if (intent.getAction().equals(
					"cm_action_stopwatch_start")) {
				start();
				updateNotification(true);
			} else if (intent.getAction().equals(
					"cm_action_stopwatch_lap")) {
				lap();
			} else if (intent.getAction().equals(
					"cm_action_stopwatch_reset")) {
				// The reset button appears only in the paused layout, so reset() takes effect.
				// stopNotifying() then removes the notification.
				reset();
				stopNotifying();
			}
		}
	};
}
