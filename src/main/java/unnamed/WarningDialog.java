package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.administrator.gdpr.R;

/**
 * Second consent step, shown after "No": its layout holds the warning text and the btn_sure and
 * btn_cancel buttons. It cannot be closed without a choice; a button closes it and then runs its
 * listener.
 */
public class WarningDialog extends Dialog {

    public WarningDialog(Activity activity, int layoutRes) {
        super(activity, R.style.TransparentDialog);
        setContentView(layoutRes);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(false);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        bindButton(R.id.btn_sure, textRes, listener);
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        bindButton(R.id.btn_cancel, textRes, listener);
    }

    private void bindButton(int id, int textRes, final View.OnClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
