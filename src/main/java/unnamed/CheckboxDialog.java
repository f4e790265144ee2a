/*
 * A confirm dialog whose Builder writes straight into a single dialog instance, so create() simply
 * returns that instance. The views are filled later, in onCreate, when the dialog is first shown.
 * Null texts are hidden, and the check box is hidden when no text resource was given. isChecked
 * reports true only for a visible, ticked box. A button with a listener leaves closing to that
 * listener; a button without one just dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

/**
 * A confirm dialog with a title, a message, two buttons and an optional check box. The button
 * listeners get this dialog as their DialogInterface.
 */
public class CheckboxDialog extends Dialog {
    private String title, message, positiveText, negativeText;
    /**
     * A string resource id; 0 means the check box is hidden.
     */
    private int checkBoxText;
    private DialogInterface.OnClickListener positiveListener, negativeListener;
    private CheckBox checkBox;

    private CheckboxDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, hence the call in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkbox);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setText(R.id.dialog_title, title);
        setText(R.id.dialog_message, message);
        checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
        // With checkBoxText 0 the box is hidden, which makes isChecked return false.
        if (checkBoxText != 0) {
            checkBox.setText(checkBoxText);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        bindButton(R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // Null text hides the view; any other text shows it.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void bindButton(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
        setText(id, text);
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives this dialog and has to dismiss it itself; otherwise
                    // the dialog stays open.
                    listener.onClick(CheckboxDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    public boolean isChecked() {
        // checkBox is assigned only in onCreate, so before the dialog is first shown this returns
        // false.
        return checkBox != null && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
    }

    public static class Builder {
        /**
         * The dialog is created in the builder's constructor, so setters called after create()
         * still change that same dialog until it is shown.
         */
        private final CheckboxDialog dialog;

        public Builder(Context context) {
            dialog = new CheckboxDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.negativeText = text;
            dialog.negativeListener = listener;
            return this;
        }

        public Builder setCheckBoxText(int textRes) {
            dialog.checkBoxText = textRes;
            return this;
        }

        public CheckboxDialog create() {
            return dialog;
        }
    }
}
