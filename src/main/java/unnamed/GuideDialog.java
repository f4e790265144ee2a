/*
 * Shows a full-width guide dialog with OK and cancel buttons that can't be dismissed by an outside
 * touch. It records in default shared preferences that it was shown and reports the chosen button
 * to a GuideDialogListener before closing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import clock.alarm.digitalclock.R;

public class GuideDialog extends Dialog implements View.OnClickListener {

	private GuideDialogListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ao);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(false);

		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (listener != null) {
			listener.onShow();
		}
		// Written on each attach, whether or not a button is pressed later.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("KEY_IS_SHOW_GUIDE_DIALOG", true).apply();
	}

	@Override
	public void onClick(View view) {
		// Without a listener, taps do nothing and the dialog stays open.
		if (listener == null) {
			return;
		}

		// Any clicked view other than the cancel button counts as OK.
		boolean isCancel = view.getId() == R.id.dialog_cancel;
		listener.onChoice(isCancel);
		Analytics.logGuideChoice(isCancel ? "cancel" : "ok");
		dismiss();
	}

	public GuideDialog(Context context, GuideDialogListener listener) {
		super(context);
		this.listener = listener;
	}


	public interface GuideDialogListener {

		void onShow();

		/**
		 * @param isCancel true if the user chose cancel.
		 */
		void onChoice(boolean isCancel);

	}
}
