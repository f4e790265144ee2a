/*
 * Builds confirmation dialogs on CheckboxDialog. showExitConfirm offers calendar sync, and a
 * static flag keeps a second copy from opening until the dismiss listener clears it.
 * showDeleteAlarm asks before removing an item from AlarmCache, and createDialog returns an
 * unshown dialog wired to the caller's listeners. Button taps log analytics and update
 * AppSettings.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

public class DialogHelper {

	/**
	 * Static, so it is shared by every activity; it is set before the exit dialog is built and
	 * cleared only by that dialog's dismiss listener.
	 */
	private static boolean dialogShowing;
	private static boolean exitShown;

	public static void showExitConfirm(final Activity activity) {
		// A missing or finishing activity gets no dialog, and the flag is left untouched.
		if (activity == null || activity.isFinishing()) return;

		if (dialogShowing) {
			return;
		}

		dialogShowing = true;
		CheckboxDialog.Builder builder = new CheckboxDialog.Builder(activity);

		// title
		builder.setTitle(activity.getResources().getString(R.string.gy));

		builder.setPositiveButton(activity.getResources().getString(R.string.cf), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice takes effect only from MainActivity: sync is turned on and tab 0
				// selected. Then the user is sent to settings when permissions are missing, or the
				// alarm cache is cleared on a background thread when they are granted. The
				// calendar reminder flag is turned off in both cases.
				if (activity instanceof MainActivity) {
					AppSettings.getInstance(MainApp.getInstance()).setSyncGoogleCalendar(true);
					((MainActivity) activity).selectTab(0);
					if (!PermissionHelper.hasRequiredPermissions(activity)) {
						((MainActivity) activity).launchSettings();
					} else {
						ThreadUtils.runInBackground(new Runnable() {
							@Override
							public void run() {
								AlarmCache.getInstance().clearAll(MainApp.getInstance());
							}
						});
						Analytics.logSyncConfirmed();
					}
					AppSettings.getInstance(MainApp.getInstance()).setNeedShowCalendarReminder(false);
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(activity.getResources().getString(R.string.cc), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A ticked checkbox on decline sets the calendar reminder flag to false.
				if (((CheckboxDialog) dialog).isChecked()) {
					AppSettings.getInstance(MainApp.getInstance()).setNeedShowCalendarReminder(false);
				}
				Analytics.logDialogCancel();
			}
		});

		// message
		builder.setMessage(activity.getResources().getString(R.string.gz));

		// On the first showing the default flag is marked and no checkbox text is set; later
		// showings add the checkbox text.
		if (!AppSettings.getInstance(MainApp.getInstance()).isDefaultSet()) {
			AppSettings.getInstance(MainApp.getInstance()).markDefaultSet();
		} else {
			builder.setCheckBoxText(R.string.bc);
		}

		// create dialog
		CheckboxDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Clearing the flag here lets the next call show the dialog again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogShowing = false;
			}
		});

		dialog.show();
		Analytics.logDialogShown();
	}

	/**
	 * The title depends on whether the item has no calendar event, a repeating one or a one-time
	 * one.
	 */
	public static void showDeleteAlarm(final Context context, final AlarmItem item, final EditFragment fragment) {
		CheckboxDialog.Builder builder = new CheckboxDialog.Builder(context);
		AlarmEntry alarm = item.getAlarm();
		String alarm_id = "";
		if (alarm != null) {
			alarm_id = String.valueOf(alarm.settings.getId());
		}

		CalendarEvent event = item.getCalendarEvent();

		if (event != null) {
			if (event.rule.enabled == 1) {
				builder.setTitle(context.getResources().getString(R.string.d0));
			} else {
				builder.setTitle(context.getResources().getString(R.string.cv));
			}
		} else {
			builder.setTitle(context.getResources().getString(R.string.cw));
		}

		builder.setMessage(context.getString(R.string.hg));

		builder.setPositiveButton(context.getString(R.string.cg), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Analytics.logDeleteConfirm();
				if (item != null) {
					AlarmCache.getInstance().delete(item, context);
				}
				dialog.dismiss();
				// A non-null fragment is set inactive after the deletion.
				if (fragment != null) {
					fragment.setActive(false);
				}
			}
		});


		builder.setNegativeButton(context.getString(R.string.cc), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		CheckboxDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The caller shows the returned dialog; the dismiss listener is attached after create.
	 */
	public static CheckboxDialog createDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
		CheckboxDialog.Builder builder = new CheckboxDialog.Builder(context);
		builder.setTitle(context.getString(R.string.cx));
		builder.setMessage(context.getString(R.string.ch));
		builder.setPositiveButton(context.getString(R.string.ci), positiveListener);
		builder.setNegativeButton(context.getString(R.string.ce), negativeListener);
		CheckboxDialog dialog = builder.create();
		dialog.setOnDismissListener(dismissListener);
		return dialog;
	}
}
