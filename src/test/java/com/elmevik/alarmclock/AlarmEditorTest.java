/*
 * Drives MainActivity under Robolectric through the taps a user makes: the add button, the type
 * chooser, the editor's fields, save, the delete confirmation and the ringtone picker. After each
 * flow it checks the home list rows, the AlarmCache, the settings and instances AlarmProvider
 * returns, and the alarms the shadow AlarmManager holds. Every wait goes through SystemClock.sleep
 * or idleFor on the paused main looper, so posted fragment and dialog work has run before the
 * asserts. launch resets static singletons that outlive a test. CalendarPageTest reuses launch,
 * add, click, rows and text, and subclasses MediaStoreProvider.
 */
package com.elmevik.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.alarmclock.framework.views.editor.TimePickerView;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.Alarm;
import unnamed.AlarmEntry;
import unnamed.AlarmCache;
import unnamed.AlarmItem;
import unnamed.AlarmProvider;
import unnamed.AlarmSetting;
import unnamed.AlarmUtils;
import unnamed.BaseEntity;
import unnamed.EventType;
import unnamed.QuietAlarmTime;
import unnamed.RepeatDays;

/**
 * The alarm editor and the ringtone picker, driven from the home screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {

    /** The media store: one system sound (internal) and one song (external). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true marks the provider as ready, so queries against the "media" authority
         * reach it.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns exactly one row with _id 7. A path containing "internal" gives the
         * title "Beep", any other path gives "Song", and the uri column holds the matching
         * collection. That is why the picker shows one system sound and one local song, and why
         * the saved ringtone is expected to be that collection followed by "/7".
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            boolean internal = uri.getPath().contains("internal");
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            c.addRow(new Object[]{7, internal ? "Beep" : "Song", "content://media/" + (internal ? "internal" : "external") + "/audio/media", "k"});
            return c;
        }

        /**
         * The remaining operations do nothing: the picker only reads through query.
         */
        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The main looper is paused, so posted tasks run only when its clock advances. idleFor moves
     * that clock on by ms and runs every task that falls due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each test calls this before touching the UI. The click guard and the calendar lists are
     * process-wide singletons, so values left by an earlier test would otherwise change this one's
     * behaviour.
     */
    static MainActivity launch() throws Exception {
        // The click guard is static and the test clock starts again with each test.
        java.lang.reflect.Field last = unnamed.ClickGuard.class.getDeclaredField("lastClick");
        // The field is reached with getDeclaredField, so access has to be opened before it can be
        // written. The value -1 is written on the guard's singleton instance.
        last.setAccessible(true);
        last.setLong(unnamed.ClickGuard.getInstance(), -1L);
        // So are the calendar's events the alarm cache takes in at start.
        unnamed.CalendarManager.getInstance().getAlarms().clear();
        // Both the event list and the calendar list are emptied, so events or accounts added by an
        // earlier test cannot show up in this one.
        unnamed.CalendarManager.getInstance().getCalendars().clear();
        // setup() takes the activity through create, start and resume with a launcher intent. The
        // longer 3-second idle then lets startup work posted to the main thread finish before any
        // test taps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(3000);
        return activity;
    }

    /** Taps the add button and then the type's row in the chooser. */
    static void add(MainActivity activity, EventType type) {
        // The latest alert dialog after the tap is the type chooser. Rows are compared by identity
        // with the EventType, so the chooser's items must be the enum values themselves. If no row
        // matches, nothing is clicked and no editor opens.
        click(activity.findViewById(R.id.btn_add));
        ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i) == type) {
                shadowOf(types).performItemClick(i);
            }
        }
        idle(1000);
    }

    private static EditFragment editor(MainActivity activity) {
        return (EditFragment) activity.getSupportFragmentManager().findFragmentByTag("edit");
    }

    static void click(View view) {
        // The sleep moves the Robolectric system clock forward without running looper tasks. The
        // idle afterwards runs whatever the click posted.
        SystemClock.sleep(600); // past the click guard
        view.performClick();
        idle(1000);
    }

    /** Lays the list out tall enough for every row and returns the rows' texts. */
    static List<View> rows(RecyclerView list) {
        // Both measure specs are EXACTLY, so the list is forced to 720×8000 px. The RecyclerView
        // then binds as many rows as fit, and only those attached children are returned. The views
        // themselves are returned, not their texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Gives null when the row has no view with that id. The picker loop relies on this to tell
     * section headers, which have tv_title, from item rows.
     */
    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void addEditAndDeleteAnAlarmFromTheHomeScreen() throws Exception {
        MainActivity activity = launch();
        // The count taken before adding is only compared relatively, so alarms armed at launch do
        // not matter.
        int armedBefore = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
        add(activity, EventType.CUSTOM);
        View root = editor(activity).getView();
        assertTrue(editor(activity).isVisible());
        // A new alarm has nothing to delete, so the editor hides its delete button.
        assertEquals(View.GONE, root.findViewById(R.id.btn_edit_delete).getVisibility());
        ((TimePickerView) root.findViewById(R.id.time_picker)).setTime(7, 30);
        ViewGroup days = (ViewGroup) root.findViewById(R.id.layout_repeat_days);
        // The first five day toggles are tapped, and the saved mask is then expected to be 31.
        for (int i = 0; i < 5; i++) {
            days.getChildAt(i).performClick();
        }
        ((EditText) root.findViewById(R.id.et_edit_label)).setText("Work");
        click(root.findViewById(R.id.btn_edit_save));

        assertTrue(editor(activity).isHidden());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list_content);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Work", text(list.getChildAt(0), R.id.tv_title));
        BaseEntity saved = AlarmCache.getInstance().getItems().get(0).getSettings();
        assertEquals(31, saved.getDaysOfWeek().getDays());
        // The expected instance time is today at 07:30:00.000, moved forward a day at a time until
        // it is after now and not on a weekend. For example, a run on Friday at 09:00 steps past
        // Saturday and Sunday to Monday 07:30.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        while (!next.after(Calendar.getInstance()) || next.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Passing null for both filter arguments returns every stored instance.
        List<Alarm> instances = AlarmProvider.queryAlarms(activity.getContentResolver(), null, null);
        assertEquals(1, instances.size());
        assertEquals(next.getTimeInMillis(), instances.get(0).getTime().getTimeInMillis());
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The count is compared with >, because saving may arm more than one intent.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().size() > armedBefore);

        // Tapping the row opens the editor on it; a new time replaces the schedule.
        click(list.getChildAt(0).findViewById(R.id.layout_root));
        root = editor(activity).getView();
        assertEquals("Work", ((EditText) root.findViewById(R.id.et_edit_label)).getText().toString());
        assertEquals(7, ((TimePickerView) root.findViewById(R.id.time_picker)).getHour());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_edit_delete).getVisibility());
        ((TimePickerView) root.findViewById(R.id.time_picker)).setTime(8, 15);
        click(root.findViewById(R.id.btn_edit_save));
        // The row shows the hour zero-padded, so 8:15 appears as "08:15".
        assertEquals("08:15", text(list.getChildAt(0), R.id.time));
        instances = AlarmProvider.queryAlarms(activity.getContentResolver(), null, null);
        // Still one instance after the edit: the new time replaces the schedule instead of adding
        // a second one.
        assertEquals(1, instances.size());
        assertEquals(8, instances.get(0).getTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(15, instances.get(0).getTime().get(Calendar.MINUTE));

        // Delete asks first, then removes row, settings, instance and its armed intents.
        click(list.getChildAt(0).findViewById(R.id.layout_root));
        click(editor(activity).getView().findViewById(R.id.btn_edit_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, AlarmProvider.querySettings(activity.getContentResolver()).size());
        click(dialog.findViewById(R.id.dialog_positive));
        assertTrue(editor(activity).isHidden());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(AlarmProvider.querySettings(activity.getContentResolver()).isEmpty());
        assertTrue(AlarmProvider.queryAlarms(activity.getContentResolver(), null, null).isEmpty());
        // After confirming, the armed count drops back to what it was before the add, so every
        // intent armed for this alarm was cancelled.
        assertEquals(armedBefore, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void pickerListsItsSectionsAndTheChosenRingtoneIsSaved() throws Exception {
        // The provider is registered before launch, so the picker's media queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity activity = launch();
        add(activity, EventType.CUSTOM);
        View root = editor(activity).getView();
        // A new CUSTOM reminder starts with the ring_reminder sound, the same default that
        // defaultRingtoneByType checks for type id 10.
        assertEquals("ring_reminder", text(root, R.id.tv_edit_ringtone));
        click(root.findViewById(R.id.layout_edit_ringtone));
        RecyclerView picker = (RecyclerView) activity.findViewById(R.id.rv_ringtone);
        assertTrue(picker.isShown());

        List<String> headers = new ArrayList<>();
        List<String> names = new ArrayList<>();
        View beep = null;
        View load = null;
        // Rows with a tv_title are section headers; all others are ringtone items. Only the
        // current choice, ring_reminder, may show the selection mark, and the row name is the
        // assert message so a failure says which row was wrong.
        for (View row : rows(picker)) {
            if (text(row, R.id.tv_title) != null) {
                headers.add(text(row, R.id.tv_title));
                continue;
            }
            String name = text(row, R.id.tv_item_name);
            names.add(name);
            boolean marked = row.findViewById(R.id.iv_item_selected).getVisibility() == View.VISIBLE;
            assertEquals(name, name.equals("ring_reminder"), marked);
            // The Beep and Load rows are remembered for the taps that follow.
            beep = name.equals("Beep") ? row : beep;
            load = name.equals("Load local music") ? row : load;
        }
        assertEquals("[App sounds, System sounds, Local music]", headers.toString());
        // The app's raw sounds, the None entry and one title from each provider query must all be
        // listed.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("ring_getup", "ring_quiet", "ring_activity", "None", "Beep", "Song")));
        assertEquals("Load local music", names.get(names.size() - 1));
        // Its description counts the songs the external query returned, which is one row here.
        assertEquals("1 song", text(load, R.id.tv_item_desc));

        // "Load local music" asks for storage through the activity, after a refusal too; granted,
        // the scan is cached.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        load.performClick();
        assertEquals(115, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(115, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File cache = new File(activity.getFilesDir(), "sdcard_ringtone");
        // The scan finishes off the main thread. The loop polls for the cache file for at most
        // 50×100 ms = 5 s, and the idle afterwards runs the UI update the scan posted.
        for (int i = 0; i < 50 && !cache.exists(); i++) {
            Thread.sleep(100);
        }
        idle(500);
        assertTrue(cache.exists());
        // After the scan the Load row is still the last one in the list.
        assertEquals("Load local music", text(rows(picker).get(picker.getChildCount() - 1), R.id.tv_item_name));

        // Choosing moves the mark and reaches the editor; back closes the picker; save stores it.
        for (View row : rows(picker)) {
            if ("Beep".equals(text(row, R.id.tv_item_name))) {
                beep = row;
            }
        }
        beep.performClick();
        assertEquals(View.VISIBLE, beep.findViewById(R.id.iv_item_selected).getVisibility());
        // Back closes only the picker; the editor stays open and shows the chosen title.
        activity.onBackPressed();
        idle(1000);
        assertFalse(picker.isShown());
        assertEquals("Beep", text(root, R.id.tv_edit_ringtone));
        click(root.findViewById(R.id.btn_edit_save));
        AlarmItem item = AlarmCache.getInstance().getItems().get(0);
        // The stored ringtone is the internal collection uri with the row _id 7 appended.
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), item.getSettings().getRingtone());
        // An empty label keeps the default label on the row.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list_content);
        assertEquals(activity.getString(R.string.ct), text(list.getChildAt(0), R.id.tv_title));
        // Reopened, the editor names the saved ringtone by its title.
        click(list.getChildAt(0).findViewById(R.id.layout_root));
        // The same root view is read again, so the reopened editor reuses the earlier fragment
        // view.
        assertEquals("Beep", text(root, R.id.tv_edit_ringtone));
    }

    @Test
    public void editorEditsTheItemsAlarmAtItsOffset() throws Exception {
        MainActivity activity = launch();
        // The item's own settings stay at hour 6. A second entry, a birthday at hour 9 with no
        // repeat days, is added to item.alarms, so the two offsets can be told apart by their
        // hour.
        AlarmItem item = BaseEntity.createAlarmItem(activity, EventType.CUSTOM);
        item.getSettings().setHour(6);
        AlarmSetting second = new AlarmSetting();
        second.setType(EventType.BIRTHDAY.getId());
        second.setHour(9);
        second.setDaysOfWeek(new RepeatDays(0));
        item.alarms.add(new AlarmEntry(second));
        activity.launchEditor(true, item, 13, EditFragment.EDIT_MODE);
        idle(1000);
        EditFragment editor = editor(activity);
        // The switcher opens the item's own alarm (offset 0).
        TimePickerView time = (TimePickerView) editor.getView().findViewById(R.id.time_picker);
        assertEquals(6, time.getHour());
        // Another offset edits that alarm; one past the end falls back to the item's alarm.
        assertTrue(editor.update(EventType.BIRTHDAY, item, 1, 13, EditFragment.EDIT_MODE));
        editor.refresh();
        assertEquals(9, time.getHour());
        time.setTime(10, 0);
        editor.getView().findViewById(R.id.btn_edit_save).performClick();
        idle(1000);
        // Saving writes into the same AlarmSetting object that was added, so the test reads the
        // new hour from it directly, and the item's own settings are left unchanged.
        assertEquals(10, second.getHour());
        assertEquals(6, item.getSettings().getHour());
        editor.update(EventType.CUSTOM, item, 5, 13, EditFragment.EDIT_MODE);
        editor.refresh();
        assertEquals(6, time.getHour());
    }

    @Test
    public void addAndEditModes() throws Exception {
        MainActivity activity = launch();
        // The date string is handed to the editor in add mode, and the editor shows it as the
        // reminder's date.
        activity.launchEditor(true, BaseEntity.createAlarmItem(activity, EventType.CUSTOM), EditFragment.MODE_ADD, "2031-05-20");
        idle(1000);
        View root = editor(activity).getView();
        assertEquals("New Custom", text(root, R.id.tv_edit_title));
        assertEquals(View.GONE, root.findViewById(R.id.btn_edit_delete).getVisibility());
        // An add for a chosen day dates the reminder to it; a one-time reminder keeps that day.
        assertEquals(AlarmUtils.formatDate(2031, 5, 20), text(root, R.id.tv_edit_date));
        click(root.findViewById(R.id.btn_edit_save));
        BaseEntity saved = AlarmCache.getInstance().getItems().get(0).getSettings();
        // Saving gives the new settings a positive id and keeps the chosen year and day.
        assertTrue(saved.getId() > 0);
        assertEquals(2031, saved.getYear());
        assertEquals(20, saved.getDay());
        // A get-up alarm (no date) edited: snooze shown, date and ahead-reminder hidden.
        activity.launchEditor(true, BaseEntity.createAlarmItem(activity, EventType.GETUP), 13, EditFragment.EDIT_MODE);
        idle(1000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_edit_delete).getVisibility());
        assertTrue(text(root, R.id.tv_edit_title).startsWith("Edit"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_edit_snooze).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_edit_date).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_edit_ahead).getVisibility());
    }

    /** The next time at hour:minute after now, on Monday to Friday if weekdays. */
    private static long next(int hour, int minute, boolean weekdays) {
        // A time equal to now counts as passed, because of !after. For example, next(6, 30, true)
        // called on Saturday at 08:00 steps to Sunday and then to Monday 06:30.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        while (!next.after(Calendar.getInstance()) || weekdays && (next.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    /** The only stored settings row, and its one scheduled instance. */
    private static BaseEntity savedAndScheduledAt(MainActivity activity, long time) {
        // Fails unless exactly one settings row and one instance exist, and unless the instance
        // time matches to the millisecond. It returns that row's settings for further checks.
        List<AlarmEntry> rows = AlarmProvider.querySettings(activity.getContentResolver());
        List<Alarm> instances = AlarmProvider.queryAlarms(activity.getContentResolver(), null, null);
        assertEquals(1, rows.size());
        assertEquals(1, instances.size());
        assertEquals(time, instances.get(0).getTime().getTimeInMillis());
        return rows.get(0).settings;
    }

    private static int listIcon(MainActivity activity) {
        View row = rows((RecyclerView) activity.findViewById(R.id.rv_list_content)).get(0);
        // The shadow drawable records the resource id it was inflated from, so the icon can be
        // compared with an R.drawable id.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_event_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void getUpAlarmFromTheChooserKeepsItsSnoozeMinutes() throws Exception {
        MainActivity activity = launch();
        add(activity, EventType.GETUP);
        View root = editor(activity).getView();
        ((TimePickerView) root.findViewById(R.id.time_picker)).setTime(6, 30);
        click(root.findViewById(R.id.layout_edit_repeat));
        // The third row of the repeat dialog is the one for weekdays; the saved mask is then
        // checked as 31.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2); // Weekdays
        for (int i = 0; i < 3; i++) {
            click(root.findViewById(R.id.layout_edit_snooze)); // 10 → 30 → 60 → 5
        }
        assertEquals("5 min", text(root, R.id.tv_edit_snooze));
        click(root.findViewById(R.id.btn_edit_save));

        assertEquals(R.drawable.cs_ic_event_getup, listIcon(activity));
        BaseEntity saved = savedAndScheduledAt(activity, next(6, 30, true));
        assertEquals(EventType.GETUP, saved.getEventType());
        // The repeat choice gives the same mask as tapping the first five toggles by hand.
        assertEquals(31, saved.getDaysOfWeek().getDays());
        assertEquals(5, saved.getSnoozeTimes());
    }

    @Test
    public void birthdayFromTheChooserRepeatsYearlyOnItsDate() throws Exception {
        MainActivity activity = launch();
        add(activity, EventType.BIRTHDAY);
        View root = editor(activity).getView();
        // Yearly, so the weekday toggles are not offered.
        assertEquals(activity.getString(R.string.b9), text(root, R.id.tv_edit_repeat));
        assertEquals(View.GONE, root.findViewById(R.id.layout_repeat_days).getVisibility());
        // The target is one month ahead, on the 15th at 09:00:00.000. Setting day 15 after adding
        // the month keeps the date valid even when today is the 31st. Calendar months and
        // DatePickerDialog months are both 0-based, so the month is passed straight through.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MONTH, 1);
        when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), 15, 9, 0, 0);
        when.set(Calendar.MILLISECOND, 0);
        click(root.findViewById(R.id.layout_edit_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), 15);
        // Only the positive button commits the picked date to the editor.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        ((TimePickerView) root.findViewById(R.id.time_picker)).setTime(9, 0);
        click(root.findViewById(R.id.btn_edit_save));

        assertEquals(R.drawable.cs_ic_event_birthday, listIcon(activity));
        BaseEntity saved = savedAndScheduledAt(activity, when.getTimeInMillis());
        assertEquals(EventType.BIRTHDAY, saved.getEventType());
        assertEquals(256, saved.getDaysOfWeek().getDays());
    }

    @Test
    public void drinkReminderFromTheChooserIsAHealthyReminder() throws Exception {
        MainActivity activity = launch();
        // Back at the chooser adds nothing.
        click(activity.findViewById(R.id.btn_add));
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle(1000);
        // The editor may never have been created, so a null fragment counts as not shown.
        assertFalse(editor(activity) != null && editor(activity).isVisible());
        assertTrue(AlarmProvider.querySettings(activity.getContentResolver()).isEmpty());

        add(activity, EventType.DRINK);
        ((TimePickerView) editor(activity).getView().findViewById(R.id.time_picker)).setTime(10, 0);
        click(editor(activity).getView().findViewById(R.id.btn_edit_save));

        assertEquals(R.drawable.cs_ic_event_drink, listIcon(activity));
        BaseEntity saved = savedAndScheduledAt(activity, next(10, 0, false));
        // A drink reminder is stored as the QuietAlarmTime subclass of BaseEntity.
        assertTrue(saved instanceof QuietAlarmTime);
        assertEquals(EventType.DRINK, saved.getEventType());
        // It repeats on every day, so its expected instance comes from next(10, 0, false) with no
        // weekend skip.
        assertEquals(127, saved.getDaysOfWeek().getDays());
    }

    @Test
    public void defaultRingtoneByType() throws Exception {
        MainActivity activity = launch();
        // Each case pairs a type id, given as a string, with the name of the raw sound expected
        // for that type.
        String[][] cases = {{"30", "ring_getup"}, {"32", "ring_quiet"}, {"14", "ring_activity"}, {"10", "ring_reminder"}};
        for (String[] c : cases) {
            Uri uri = AlarmUtils.getDefaultRingtoneUri(activity, Integer.parseInt(c[0]));
            // The default is an android.resource uri into the app's raw folder, and its title is
            // the resource name.
            assertEquals(c[0], "android.resource://clock.alarm.digitalclock/raw/" + c[1], uri.toString());
            assertEquals(c[1], AlarmUtils.getRingtoneTitle(activity, uri, 0));
        }
    }
}
