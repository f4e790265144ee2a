/*
 * Builds a full-width dialog from a fixed layout. DialogBuilder gathers the texts, an optional
 * content view and the two button listeners, and create() fills the layout in one pass. Any text
 * or button whose value was never set is hidden with GONE. The whole button row is hidden when
 * neither button has text. A click first runs the button's listener, if there is one, with the
 * dialog and the matching BUTTON_POSITIVE or BUTTON_NEGATIVE code, and then dismisses the dialog,
 * so listeners do not close it themselves.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

/**
 * The app's own dialog: optional title, message, custom view and up to two buttons, built by
 * DialogBuilder. A button calls its listener with the dialog and then closes the dialog.
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context) {
        // Every instance gets the TransparentDialog theme, and no constructor takes another theme.
        super(context, R.style.TransparentDialog);
    }

    public static class DialogBuilder {
        private Context context;
        private String title;
        private String message;
        private View view;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setContentView(R.layout.layout_alert_dialog);
            // The window size is set after setContentView, so the dialog spans the screen width
            // and grows only as tall as its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            showText(dialog, R.id.alert_title, title);
            showText(dialog, R.id.alert_message, message);
            // The custom view is added to the alert_content frame. With no view, the frame is left
            // as the layout defines it.
            if (view != null) {
                ((FrameLayout) dialog.findViewById(R.id.alert_content)).addView(view);
            }
            showButton(dialog, R.id.alert_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            showButton(dialog, R.id.alert_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // With both buttons hidden, their container is hidden too, so no empty button row
            // takes up space.
            if (positiveText == null && negativeText == null) {
                dialog.findViewById(R.id.alert_buttons).setVisibility(View.GONE);
            }
            return dialog;
        }

        private void showText(AlertDialog dialog, int id, String text) {
            TextView textView = (TextView) dialog.findViewById(id);
            if (text == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
        }

        /**
         * which is captured by the click handler so the listener learns which of the two buttons
         * fired.
         */
        private void showButton(final AlertDialog dialog, int id, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            TextView button = (TextView) dialog.findViewById(id);
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener still lets the button close the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}
