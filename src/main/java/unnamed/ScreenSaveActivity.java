package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import clock.alarm.digitalclock.R;

/**
 * The bedside clock screen, shown over the lock screen. BedsideScreenController does the work;
 * this passes the lifecycle on to it. The extra "click_entrance" tells where it was opened from
 * ("auto" for the auto-launch, "0" for the return notification).
 */
public class ScreenSaveActivity extends Activity {
    private BedsideScreenController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_bedside);
        controller = new BedsideScreenController(this);
        controller.start();
        // The controller posts the "return to bedside" notification, whose button this closes.
        BedsideCloseReceiver.register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The manifest keeps the activity across rotation; the views are laid out again.
        setContentView(R.layout.activity_bedside);
        controller.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        controller.onNewIntent(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        controller.onLeave();
    }

    @Override
    protected void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        controller.onStop();
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        DisplayModeManager.getInstance().notifyTouch();
    }

    @Override
    public void onBackPressed() {
        controller.onBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }
}
