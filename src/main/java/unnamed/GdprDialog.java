/*
 * Shows a consent dialog whose body text carries five links, each of which opens a policy page
 * through GdprManager and logs an event. All setup happens in the constructor, and show() runs
 * only while the activity is alive. "Yes" records both grants and marks the policy shown. "No"
 * opens a warning dialog whose two buttons set the grants to true or false. Outside taps and Back
 * do nothing, so the dialog only closes through its buttons.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.administrator.gdpr.R;

public class GdprDialog extends Dialog implements View.OnClickListener {
  private TextView policyText;
  private Activity activity;

  public GdprDialog(Activity activity) {
    // The activity is kept so show() and showWarningDialog() can check isFinishing() before
    // displaying anything.
    super(activity, R.style.TransparentDialog);
    this.activity = activity;
    setContentView(R.layout.layout_dialog_gdpr);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Together with the empty onBackPressed, this means a choice must be made with one of the two
    // buttons.
    setCanceledOnTouchOutside(false);
    setupPolicyText();
  }

  private void setupPolicyText() {
    policyText = findViewById(R.id.policy_tv);
    String gdpr_privacy_text_format = getContext().getString(R.string.gdpr_policy_date);
    final String privacyPolicyStr = getContext()
        .getString(R.string.gdpr_own_policy);
    final String mopubStr = getContext().getString(R.string.gdpr_mopub);
    final String partnerStr = getContext().getString(R.string.gdpr_partners);
    final String mopubPolicyStr = getContext().getString(R.string.gdpr_mopub_policy);
    final String otherPolicyStr = getContext().getString(R.string.gdpr_other_policy);

    int linkColor = getContext().getResources().getColor(R.color.gdpr_privacy_text_link_color);

    // The format string takes the five strings in this order, and each must appear literally in
    // the result so setClickableSpan can find it.
    SpannableString spannableString = new SpannableString(String.format(gdpr_privacy_text_format,
        privacyPolicyStr, mopubStr, partnerStr, mopubPolicyStr, otherPolicyStr));
    // Every link handler opens its page and logs the same "gdpr_agree_c" event, so clicks on
    // different links cannot be told apart.
    setClickableSpan(spannableString, privacyPolicyStr, linkColor, new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        GdprManager.openOwnPolicy(GdprDialog.this.getContext());
        EventTracker.trackEvent("gdpr_agree_c");
      }
    });
    setClickableSpan(spannableString, mopubStr, linkColor, new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        GdprManager.openMopub(GdprDialog.this.getContext());
        EventTracker.trackEvent("gdpr_agree_c");
      }
    });
    setClickableSpan(spannableString, partnerStr, linkColor, new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        GdprManager.openMopubPartners(GdprDialog.this.getContext());
        EventTracker.trackEvent("gdpr_agree_c");
      }
    });
    setClickableSpan(spannableString, mopubPolicyStr, linkColor, new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        GdprManager.openMopubPolicy(GdprDialog.this.getContext());
        EventTracker.trackEvent("gdpr_agree_c");
      }
    });
    setClickableSpan(spannableString, otherPolicyStr, linkColor, new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        GdprManager.openOtherPolicy(GdprDialog.this.getContext());
        EventTracker.trackEvent("gdpr_agree_c");
      }
    });
    policyText.setText(spannableString);
    // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to taps.
    policyText.setMovementMethod(LinkMovementMethod.getInstance());

    findViewById(R.id.btn_yes).setOnClickListener(this);
    findViewById(R.id.btn_no).setOnClickListener(this);
  }

  private void setClickableSpan(SpannableString spannableString, String spanText, int color,
      Object clickableSpan) {
    // Only the first occurrence gets the spans. For example, a link text of length 14 found at
    // index 10 is styled over 10 to 24. If the text appeared earlier inside another string, that
    // earlier spot would be styled instead.
    int start = spannableString.toString().indexOf(spanText);
    int end = start + spanText.length();
    // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not pulled into the underline,
    // click or colour span.
    spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new ForegroundColorSpan(color), start, end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @Override
  public void show() {
    if (activity.isFinishing()) {
      return;
    }
    // The impression event is logged only when the dialog is actually shown, not when the
    // finishing check returns early.
    EventTracker.trackEvent("gdpr_agree_f");
    super.show();
  }

  @Override public void onBackPressed() {
    // Back is not allowed!
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_no) {
      // The warning dialog is attached to the activity, not to this dialog, so the dismiss() that
      // follows does not close it.
      showWarningDialog();
      dismiss();
      EventTracker.trackEvent("gdpr_agree_no");
    } else if (id == R.id.btn_yes) {
      dismiss();
      // Consent marks the data and permission grants and the policy as shown.
      GdprManager.setDataGranted(true);
      GdprManager.setPermissionGranted(true);
      GdprManager.setPolicyShown(true);
      EventTracker.trackEvent("gdpr_agree_yes");
    }
  }

  private void showWarningDialog() {
    if (activity.isFinishing()) {
      return;
    }
    WarningDialog dialog = new WarningDialog(activity,
        R.layout.layout_dialog_gdpr_waring);
    // Confirming in the warning gives the same three settings as the "Yes" button of the main
    // dialog.
    dialog.setPositiveButton(R.string.gdpr_sure, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GdprManager.setDataGranted(true);
        GdprManager.setPermissionGranted(true);
        GdprManager.setPolicyShown(true);

        EventTracker.trackEvent("gdpr_tips_yes");
      }
    });
    dialog.setNegativeButton(R.string.gdpr_cancel, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GdprManager.setDataGranted(false);
        GdprManager.setPermissionGranted(false);
        // The policy counts as shown on both answers; only the grants differ.
        GdprManager.setPolicyShown(true);

        EventTracker.trackEvent("gdpr_tips_no");
      }
    });
    dialog.show();
    // This is logged after show(), and is skipped along with the dialog when the activity is
    // finishing.
    EventTracker.trackEvent("gdpr_tips_f");
  }
}
