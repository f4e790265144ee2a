/*
 * Decides which of four fragments the host activity shows: the home screen with its pages, the
 * timer/stopwatch screen, the editor and the ringtone picker. Each fragment is created on first
 * need, kept in a field and afterwards shown or hidden, and every transaction is committed with
 * commitAllowingStateLoss. handleIntent maps the intent's target tab to a screen and returns an
 * entrance tag, and handleBack closes the topmost visible screen in a fixed order: ringtone
 * picker, editor, timer/stopwatch screen, then home.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.framework.views.editor.RingtoneSelectorView;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import java.util.Calendar;

public class FragmentSwitcher {
    /**
     * Supplies the activity, the navigation bar and back-stack clearing.
     */
    private MainHost host;
    /**
     * These fragment fields stay null until the matching show method first runs; the null checks
     * in the other methods rely on that.
     */
    private MainFragment homeFragment = null;
    private TimerStopwatchFragment listFragment = null;
    private EditFragment editFragment = null;
    public RingtoneSelectorView.RingtoneFragment ringtoneFragment = null;
    public FragmentSwitcher(MainHost host){
        this.host = host;
    }
    public String handleIntent(Intent intent, boolean isActivityCreate) {
        // Each case clears the back stack before switching. -1, 1 and unknown values switch only
        // when the activity is not being created; 3 and 5 both open page 2, and 8 passes page -1
        // like the default. Example: 4 opens page 1 and returns "calendar".
        final int targetTabIndex = intent.getIntExtra("index_target_tab", -1);
        String entrance = "default";
        switch (targetTabIndex) {
            case -1:
                if (!isActivityCreate) {
                    host.clearBackStack();
                    showHomeTab(null, -1);
                }
                break;
            case 1:
                if (!isActivityCreate) {
                    host.clearBackStack();
                    showHomeTab(null, 0);
                }
                break;
            case 2:
                // Forces the editor to open with a new CUSTOM item in add mode, even during
                // activity creation.
                isActivityCreate = true;
                entrance = "addalarm";
                host.clearBackStack();
                showEditor(isActivityCreate, BaseEntity.createAlarmItem(host.getActivity(), EventType.CUSTOM), EditFragment.MODE_ADD, "");
                break;
            case 3:
                host.clearBackStack();
                showHomeTab(null, 2);
                break;
            case 4:
                entrance = "calendar";
                host.clearBackStack();
                showHomeTab(null, 1);
                break;
            case 5:
                host.clearBackStack();
                showHomeTab(null, 2);
                break;
            case 6:
                host.clearBackStack();
                showHomeTab(null, 3);
                break;
            case 8:
                host.clearBackStack();
                showHomeTab(null, -1);
                break;
            default:
                if (!isActivityCreate) {
                    host.clearBackStack();
                    showHomeTab(null, -1);
                }
                break;
        }
        return entrance;
    }

    public void showCalendar(Calendar calendar){
        // Does nothing until home has been shown once.
        if(homeFragment != null)
            homeFragment.setSceneTime(calendar, EventType.ITEM_CALENDAR.getId());
    }
    public void showEditor(boolean show, AlarmItem alarmItem, int mode, String day){
        // With show true, the editor opens on the item's alarm, or on the item's own settings when
        // it has no alarm and is empty; offset is that alarm's index in the item list, else 0.
        FragmentTransaction ft = ((AppCompatActivity) host.getActivity()).getSupportFragmentManager().beginTransaction();
        if(show){
            AlarmEntry alarm = alarmItem.getAlarm();
            if(alarm != null || alarmItem.isEmpty()) {
                BaseEntity settings = null; int offset = 0;
                if (alarm == null)
                    settings = alarmItem.getSettings();
                else{
                    settings = alarm.settings;
                    // indexOf relies on equals of the list elements.
                    int index = alarmItem.getItems().indexOf(alarm.settings);
                    if(index != -1) {
                        offset = index;
                    }
                }
                if (editFragment == null) {
                    editFragment = EditFragment.newInstance(settings.getEventType(), alarmItem, offset, mode, day);
                    ft.replace(R.id.fragment_edit, editFragment, "edit");
                    host.getNavigation().setNavigationVisible(true);
                } else {
                    // An existing editor is updated in place when update returns true, else
                    // replaced; any exception here is dropped, and the transaction below still
                    // commits.
                    try {
                        ft.show(editFragment);
                        if (editFragment.update(settings.getEventType(), alarmItem, offset, mode, day)) {
                            editFragment.refresh();
                            host.getNavigation().setNavigationVisible(true);
                        } else {
                            editFragment = EditFragment.newInstance(settings.getEventType(), alarmItem, offset, mode, day);
                            ft.replace(R.id.fragment_edit, editFragment, "edit");
                            host.getNavigation().setNavigationVisible(true);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
            // Runs even when the editor was left alone, as for a non-empty item without an alarm.
            if (listFragment != null)
                ft.hide(listFragment);
            String alarmName = "";
            int eventId = -1;
            // Logs the first alarm's label and event id, or "" and -1 when the item has none.
            if(alarmItem.alarms.size() > 0){
                alarmName = alarmItem.alarms.get(0).settings.getLabel();
                eventId = alarmItem.alarms.get(0).settings.getEventType().getId();
            }
            Analytics.getInstance(host.getActivity()).logEvent("editor", alarmName, String.valueOf(eventId));
        } else {
            // With show false, an editor that was never made is still created empty with custom
            // animations, and the navigation bar is hidden.
            if (editFragment != null)
                ft.hide(editFragment);
            else {
                editFragment = new EditFragment();
                ft.setCustomAnimations(R.anim.t, R.anim.s);
                ft.replace(R.id.fragment_edit, editFragment, "edit");
                host.getNavigation().setNavigationVisible(false);
            }
        }
        ft.commitAllowingStateLoss();
    }
    private void showHomeTab(Bundle args, int tab){
        showHome(args, tab);
    }

    public void showHome(Bundle args, int tab){
        FragmentTransaction ft = ((AppCompatActivity)host.getActivity()).getSupportFragmentManager().beginTransaction();
        if(homeFragment == null) {
            // args only reach home on this first creation; later calls just show the existing
            // fragment.
            homeFragment = (MainFragment) Fragment.instantiate(host.getActivity(), MainFragment.class.getName(), args);
            ft.replace(R.id.fragment_home, homeFragment, "main");
        } else
            ft.show(homeFragment);

        // Page selection happens before the commit, so it acts on a fragment that may not be
        // attached yet.
        homeFragment.selectPage(tab);

        // Hiding editor and timer/stopwatch screen leaves home the only one of the three visible.
        if (editFragment != null)
            ft.hide(editFragment);
        if(listFragment != null)
            ft.hide(listFragment);

        ft.commitAllowingStateLoss();
    }
    /**
     * Shows the stand-alone stopwatch/timer screen over home: tab 1 is the timer, any other the
     * stopwatch. Its back button returns through showHome, which hides it again.
     */
    public void showList(int tab){
        FragmentTransaction ft = ((AppCompatActivity)host.getActivity()).getSupportFragmentManager().beginTransaction();
        if(listFragment == null) {
            listFragment = new TimerStopwatchFragment();
            // Added rather than replaced into home's container, so home stays in place and is only
            // hidden.
            ft.add(R.id.fragment_home, listFragment, "list");
        } else
            ft.show(listFragment);
        listFragment.setTab(tab);
        if(homeFragment != null)
            ft.hide(homeFragment);
        ft.commitAllowingStateLoss();
    }
    public void toggleRingtone(boolean hide, View view){
        // The first call creates and attaches the picker even when hide is true; it is then closed
        // and hidden after the delay.
        FragmentTransaction ft = ((AppCompatActivity) host.getActivity()).getSupportFragmentManager().beginTransaction();
        if(ringtoneFragment == null){
            ringtoneFragment = new RingtoneSelectorView.RingtoneFragment();
            ringtoneFragment.init(view);
            ft.replace(R.id.fragment_ringtone, ringtoneFragment, "ringtone");
        }
        if(!hide) {
            if (ringtoneFragment != null) {
                host.prepareRingtoneShow();
                ringtoneFragment.show(view);
                ft.show(ringtoneFragment);
                ringtoneFragment.open();
                // The navigation bar is hidden 500 ms after the picker opens.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.getNavigation().setNavigationVisible(false);
                    }
                }, 500L);
            }
        } else {
            if(ringtoneFragment != null) {
                host.prepareRingtoneHide();
                host.getNavigation().setNavigationVisible(true);
                ringtoneFragment.close();
                // Hiding runs in a separate transaction 300 ms later so close() runs first; the
                // outer transaction still commits right away.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((AppCompatActivity) host.getActivity()).getSupportFragmentManager().beginTransaction().hide(ringtoneFragment).commitAllowingStateLoss();
                    }
                }, 300L);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public boolean handleBack() {
        // Returns true when a screen took the back press.
        boolean result = true;
        if (ringtoneFragment != null && ringtoneFragment.isVisible()) {
            toggleRingtone(true, null);
        } else if (editFragment != null && editFragment.isVisible() && host.getNavigation().getVisibleOfEditView()) {
            // When the editor refuses to close, the press is still consumed.
            if (!editFragment.canClose())
                return true;
            editFragment.close(true);
        } else if (listFragment != null && listFragment.isVisible()) {
            listFragment.onBackPressed();
        } else if (homeFragment == null || !homeFragment.isVisible() || !homeFragment.onBackPressed())
            result = false;
        return result;
    }

    public void refreshList(){
        // Does nothing until the timer/stopwatch screen has been shown once.
        if(listFragment != null)
            listFragment.refreshList();
    }
}
