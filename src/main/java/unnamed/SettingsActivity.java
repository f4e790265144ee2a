/*
 * Forwards the settings screen's lifecycle to one SettingsPanel, which is built in onCreate after
 * the layout is set. Every later callback uses that panel and so relies on onCreate having run.
 * onResume asks it to re-read the settings each time the screen comes back.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import clock.alarm.digitalclock.R;

/**
 * The settings screen. SettingsPanel does the work; this passes the lifecycle on to it.
 */
public class SettingsActivity extends AppCompatActivity {
    private SettingsPanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        panel = new SettingsPanel(this);
        panel.setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        panel.refreshSettings();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes on both gaining and losing focus; the panel decides what the flag means.
        panel.initVolume(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        panel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The panel is released before super.onDestroy(), while the activity is still intact.
        panel.release();
        super.onDestroy();
    }
}
