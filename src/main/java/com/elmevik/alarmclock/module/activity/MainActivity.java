package com.elmevik.alarmclock.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import clock.alarm.digitalclock.R;

import unnamed.AlarmItem;
import unnamed.AppSettings;
import unnamed.CalendarPermissionHelper;
import unnamed.DialogHelper;
import unnamed.FragmentSwitcher;
import unnamed.GdprManager;
import unnamed.GuideDialog;
import unnamed.LayoutInsets;
import unnamed.MainHost;
import unnamed.SettingsActivity;

/**
 * The launcher screen. Its three layers (home, editor, ringtone picker) are fragments switched by
 * FragmentSwitcher; intents carrying "index_target_tab" open the asked page, and back goes down
 * the layers before the app exits.
 */
public class MainActivity extends AppCompatActivity implements MainHost, MainHost.Navigation {
    private static boolean screenOn;

    private FragmentSwitcher switcher;
    private View editLayer;
    private View ringtoneLayer;
    private boolean exitAsked;

    /** Whether the main screen is in the foreground. */
    public static boolean isScreenOn() {
        return screenOn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInsets.applyStatusBar(getWindow());
        setContentView(R.layout.activity_main);
        editLayer = findViewById(R.id.fragment_edit);
        ringtoneLayer = findViewById(R.id.fragment_ringtone);
        switcher = new FragmentSwitcher(this);
        switcher.showHome(null, 0);
        switcher.handleIntent(getIntent(), true);
        GdprManager.showPolicyIfNeeded(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        switcher.handleIntent(intent, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenOn = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenOn = false;
    }

    @Override
    public void onBackPressed() {
        if (switcher.handleBack()) {
            return;
        }
        AppSettings settings = AppSettings.getInstance(this);
        if (!exitAsked && settings.needShowCalendarReminder()) {
            exitAsked = true;
            DialogHelper.showExitConfirm(this);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CalendarPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
        // The picker's "load local" row asks through this activity (code 115).
        if (switcher.ringtoneFragment != null) {
            switcher.ringtoneFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public FragmentSwitcher getSwitcher() {
        return switcher;
    }

    /** Opens (show) or closes the editor on item; mode is the editor's record mode (12 add, 13 edit). */
    public void launchEditor(boolean show, AlarmItem item, int mode, String day) {
        switcher.showEditor(show, item, mode, day);
    }

    /** type 0 is the calendar guide, answered to the home fragment. */
    public void showGuide(int type) {
        Fragment home = getSupportFragmentManager().findFragmentByTag("main");
        if (type == 0 && home instanceof GuideDialog.GuideDialogListener) {
            new GuideDialog(this, (GuideDialog.GuideDialogListener) home).show();
        }
    }

    /** Back from a screen over home (the stand-alone stopwatch/timer) to the home pager. */
    public void navigateBack(Bundle args) {
        switcher.showHome(args, -1);
    }

    public void selectTab(int tab) {
        switcher.showHome(null, tab);
    }

    public void launchSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public Navigation getNavigation() {
        return this;
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        editLayer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean getVisibleOfEditView() {
        return editLayer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void prepareRingtoneShow() {
        ringtoneLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void prepareRingtoneHide() {
        // The picker animates out first; FragmentSwitcher hides its fragment 300 ms later.
        ringtoneLayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ringtoneLayer.setVisibility(View.GONE);
            }
        }, 300L);
    }
}
