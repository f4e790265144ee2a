/*
 * Holds the app's user settings in one process-wide instance. The constructor loads every cached
 * field from the "sp_name_settings" store and writes defaults back for keys that were never
 * stored. Most setters change the field and persist it at once, and only when the value actually
 * differs. The ring, hour-format and bedside setters change memory only, until saveBedsideSettings
 * writes them together. Timer values, the ringtone list and some counters skip the fields and go
 * straight to the store. getWallpaperDrawable turns the stored wallpaper string into a Drawable
 * and tags the view with the result.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.io.File;
import java.util.Calendar;

public class AppSettings {
    private Context context;
    private PrefsStore settingsStore;
    private SharedPreferences sharedPrefs;
    private boolean ringFadeIn;
    private boolean ringVibration;

    private boolean hourFormat24;
    private String wallpaper;
    /**
     * Flipped on each real wallpaper change rather than set to true, so a caller can spot a change
     * by comparing with the last value it saw. It is never persisted.
     */
    public boolean wallpaperChanged = true;
    private String googleAid;
    private int notifyMode;
    private boolean bedsideAutoLaunch;
    private int bedsideStartTime;
    private int bedsideEndTime;
    private int bedsideTime;
    private int bedsideChargeTime;
    private boolean syncGoogleCalendar;
    private int calendarWeekStart;
    private boolean defaultSet;
    private boolean firstCloseAlarm;
    /**
     * -1 means no value has been stored; fullClockColor uses the same sentinel.
     */
    private int fullClockBrightness = -1;
    private boolean fullClockGuideTip = true;
    private int fullClockColor = -1;
    /**
     * These three tip fields start at -1, meaning "not read yet", and their getters load them from
     * the store on first use with a default of 0.
     */
    private int bedsideTipCount = -1;
    private int bedsideLastTipYear = -1;
    private int bedsideLastTipDay = -1;
    /**
     * Lets the cached wallpaper files be deleted at most once in the life of this instance.
     */
    private boolean wallpaperFilesDeleted = false;
    private boolean unusedFlag = false;
    private long lastAliveTime = 0;
    private String themeName;
    private ReminderHelper reminderHelper;
    private boolean calendarReminder;
    private boolean syncShow = true;
    private boolean bsExitShow = false;
    private boolean themeShow = false;
    /**
     * Parallel to weekOpts by index. Calendar.SUNDAY is 1, Calendar.SATURDAY is 7 and
     * Calendar.MONDAY is 2.
     */
    public static final int[] weekLabels = {R.string.c3, R.string.c2, R.string.c0};
    public static final int[] weekOpts = {Calendar.SUNDAY, Calendar.SATURDAY, Calendar.MONDAY};
    private static AppSettings instance = null;

    /**
     * Reached only through getInstance, so the context from the first call is kept for as long as
     * the singleton lives.
     */
    private AppSettings(Context context) {
        this.context = context;
        // sharedPrefs is the store's backing SharedPreferences; reads go through it directly,
        // while writes go through settingsStore.
        settingsStore = PreferencesCache.get("sp_name_settings", context);
        sharedPrefs = settingsStore.getPreferences();

        lastAliveTime = sharedPrefs.getLong(" key_last_alive_time", 0);

        ringFadeIn = sharedPrefs.getBoolean("settings_ring_fade_in", false);
        ringVibration = sharedPrefs.getBoolean("settings_ring_vibration", true);
        // With no stored value, the default follows the system time format, so it is true only
        // when AlarmUtils reports "24".
        hourFormat24 = sharedPrefs.getBoolean("settings_hour_format", AlarmUtils.getTimeFormatSetting(context).equals("24"));

        themeName = sharedPrefs.getString("key_cur_theme_name", "unknown");
        // The "unknown" sentinel marks a value that was never stored. Writing "default" here means
        // later launches read it directly.
        if (themeName.equals("unknown")){
            themeName = "default";
            settingsStore.put("key_cur_theme_name",themeName);
        }

        wallpaper = sharedPrefs.getString("settings_current_wallpaper", "unknown");
        if (wallpaper.equals("unknown")) {
            // The default name comes from the same string resource that getWallpaperDrawable
            // compares against, so a fresh install takes the built-in branch there.
            wallpaper = getDefaultWallpaperName();
            settingsStore.put("settings_current_wallpaper", wallpaper);
        }

        // When no value is cached, a background thread starts, and the constructor returns before
        // that thread finishes.
        loadGoogleAid(context);


        notifyMode = sharedPrefs.getInt("settings_notify_mode", -1);
        // The -1 sentinel becomes mode 1 and is stored, so this default is applied only once.
        if (notifyMode == -1) {
            notifyMode = 1;
            settingsStore.put("settings_notify_mode", notifyMode);
        }

        bedsideAutoLaunch = sharedPrefs.getBoolean("settings_bedside_auto_launch", false);
        bedsideStartTime = sharedPrefs.getInt("settings_bedside_start_time", 1350);
        bedsideEndTime = sharedPrefs.getInt("settings_bedside_end_time", 450);
        bedsideTime = sharedPrefs.getInt("settings_bedside_time", 10);
        bedsideChargeTime = sharedPrefs.getInt("settings_bedside_charge_time", 0);
        defaultSet = sharedPrefs.getBoolean("key_set_default", false);
        firstCloseAlarm = sharedPrefs.getBoolean("first_close_alarm", true);
        fullClockBrightness = sharedPrefs.getInt("key_full_clock_brightness", -1);
        fullClockColor = sharedPrefs.getInt("key_full_clock_color", -1);
        syncGoogleCalendar = sharedPrefs.getBoolean("key_sync_google_calendar", false);
        calendarReminder = sharedPrefs.getBoolean("key_calendar_reminder", false);
        calendarWeekStart = sharedPrefs.getInt("key_calendar_week_start", -1);
        // Default 1 equals Calendar.SUNDAY, which is the first entry of weekOpts.
        if (calendarWeekStart == -1) {
            calendarWeekStart = 1;
            settingsStore.put("key_calendar_week_start", calendarWeekStart);
        }


        syncShow = sharedPrefs.getBoolean("key_sync_show", true);
        fullClockGuideTip = sharedPrefs.getBoolean("key_full_clock_guide_tip", true);

        // The reminder helper shares this store, so its keys live alongside these settings.
        reminderHelper = new ReminderHelper(settingsStore);

        // Falls back to the older prompt preferences when no value was stored yet
        int bsExtiShow = sharedPrefs.getInt("key_bs_exit_show",-1);
        if (bsExtiShow < 0){
            PrefsStore promptStore = PreferencesCache.get("prompt_sp", context);
            bsExtiShow = promptStore.getInt("bedsideclock_exti",999);
        }
        // Any positive count means the prompt is shown. The legacy default of 999 means it is
        // shown when neither store holds a value. Example: a legacy value of 0 gives false, and 0
        // is written back.
        bsExitShow = bsExtiShow > 0;
        // Storing 1 or 0 makes the key non-negative, so later launches skip the legacy prompt
        // store.
        settingsStore.put("key_bs_exit_show",bsExitShow ? 1 : 0);


        int themeTip = sharedPrefs.getInt("key_theme_show",-1);
        // Same migration as for the exit prompt, using the legacy theme-tip count.
        if (themeTip < 0){
            PrefsStore promptStore = PreferencesCache.get("prompt_sp", context);
            themeTip = promptStore.getInt("promptstr_theme_tip",999);
        }
        themeShow = themeTip > 0;
        settingsStore.put("key_theme_show",themeShow ? 1 : 0);
    }

    public ReminderHelper getReminderHelper() {
        return reminderHelper;
    }


    /**
     * The first call builds the instance; later calls ignore their context argument.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context);
                }
            }
        }
        return instance;
    }


    /**
     * Re-applies the calendar sync rules and may schedule an alarm refresh.
     */
    public void refreshSync() {
        applyCalendarSync();
    }


    public boolean isRingFadeIn() {
        return ringFadeIn;
    }

    /**
     * Memory only; saveBedsideSettings persists this value along with the bedside fields.
     */
    public void setRingFadeIn(boolean ringFadeIn) {
        this.ringFadeIn = ringFadeIn;
    }

    public boolean isRingVibration() {
        return ringVibration;
    }

    public void setRingVibration(boolean ringVibration) {
        this.ringVibration = ringVibration;
    }

    public boolean isHourFormat24() {
        return hourFormat24;
    }

    public void setHourFormat24(boolean hourFormat24) {
        this.hourFormat24 = hourFormat24;
    }




    /**
     * Ignores an unchanged name, so wallpaperChanged flips only on real changes. The new name is
     * persisted at once.
     */
    public void setWallpaper(String w) {
        if (!wallpaper.equals(w)) {
            wallpaper = w;
            wallpaperChanged = !wallpaperChanged;
            settingsStore.put("settings_current_wallpaper", wallpaper);
        }
    }

    public void setThemeInfo(ThemeInfo info) {
        if (info != null) {
            setTheme(info.packageName, info.backgroundName);
        }
    }

    /**
     * Builds "theme#<category>#<theme>". getWallpaperDrawable splits it on '#' and needs exactly
     * three parts, so a '#' inside either value leaves the theme unresolved.
     */
    public void setTheme(String category, String theme) {
        setWallpaper("theme#" + category + "#" + theme);
    }

    public String getDefaultWallpaperName() {
        return context.getResources().getString(R.string.cu);
    }

    public int getDefaultWallpaperResId() {
        return R.drawable.cs_background_app;
    }

    /**
     * Returns null when the view's tag already matches the current wallpaper, so null means "keep
     * what is shown". Otherwise it tries, in order: the built-in default, then a theme drawable,
     * then the custom_wallpaper file, then the built-in resource. It may rewrite the in-memory
     * wallpaper name, but never persists it.
     */
    public Drawable getWallpaperDrawable(View view, boolean setTag) {
        // The first call on a supported device removes both cached wallpaper files, so they are
        // rebuilt or missing afterwards.
        if (AlarmHelper.isSupported() && !wallpaperFilesDeleted) {
            File wallpaperFile = new File(FileUtils.wallpaperDir + "default_wallpaper");
            if (wallpaperFile.exists()) {
                wallpaperFile.delete();
            }
            File customWallpaperFile = new File(FileUtils.wallpaperDir + "custom_wallpaper");
            if (customWallpaperFile.exists()) {
                customWallpaperFile.delete();
            }
            wallpaperFilesDeleted = true;
        }

        // The view already shows the current wallpaper
        if (view.getTag() != null && ((String) view.getTag()).equals(wallpaper)) {
            return null;
        }

        Drawable drawable = null;
        boolean isDefault = false;
        if (wallpaper.equals(context.getString(R.string.cu))) {
            final String wallpaperPath = FileUtils.wallpaperDir + "default_wallpaper";
            // Records whether the cached PNG copy of the default wallpaper exists already.
            isDefault = new File(wallpaperPath).exists();
            if (wallpaper.equals(context.getString(R.string.cu))) {
                drawable = context.getResources().getDrawable(R.drawable.cs_background_app);
            } else {

                if (isDefault) {
                    try {
                        drawable = new BitmapDrawable(BitmapFactory.decodeFile(wallpaperPath));
                    } catch (Exception e) {
                    }
                }
                if (drawable == null) {
                    drawable = context.getResources().getDrawable(R.drawable.cs_background_app);
                }
            }
            // With no cached PNG, the built-in bitmap is written to default_wallpaper off the main
            // thread, so the file exists next time. The cast needs the resource to decode as a
            // BitmapDrawable.
            if (!isDefault) {
                final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.saveBitmap(bitmap, wallpaperPath, Bitmap.CompressFormat.PNG);
                    }
                });
            }
        } else if (wallpaper.startsWith("theme")) {
            // Example: "theme#pkg#bg" splits into ["theme", "pkg", "bg"], giving package "pkg" and
            // background "bg" to the loader.
            final String[] array = wallpaper.split("#");
            if (array.length == 3) {
                drawable = DrawableLoader.getInstance().load(array[1], array[2]);
            }

        }
        // Reached for unknown names and for failed theme loads. When the file decodes, the
        // in-memory name becomes its path.
        if (drawable == null) {
            try {
                final String wallpaperPath = FileUtils.wallpaperDir + "custom_wallpaper";
                Bitmap bitmap = BitmapFactory.decodeFile(wallpaperPath);
                // A missing or unreadable file decodes to null and leaves the built-in fallback.
                if (bitmap != null) {
                    drawable = new BitmapDrawable(bitmap);
                    wallpaper = wallpaperPath;
                }
            } catch (Exception e) {
            }
        }

        // Last resort: the in-memory name goes back to the default, so the tag matches the
        // built-in branch on the next call.
        if (drawable == null) {
            drawable = context.getResources().getDrawable(getDefaultWallpaperResId());
            wallpaper = getDefaultWallpaperName();
        }
        // With the resolved name as the tag, the next call for the same view and wallpaper returns
        // null.
        view.setTag(wallpaper);


        return drawable;
    }


    public int getNotifyMode() {
        return notifyMode;
    }


    public int getCalendarWeekStart() {
        return calendarWeekStart;
    }

    /**
     * Persists before posting on EventBus, so listeners that read the settings see the new week
     * start. An unchanged value posts nothing.
     */
    public void setCalendarWeekStart(int calendarWeekStart) {
        if (this.calendarWeekStart != calendarWeekStart) {
            this.calendarWeekStart = calendarWeekStart;

            settingsStore.put("key_calendar_week_start", calendarWeekStart);

            EventBus.getInstance().post(998, this, 3004, 0);
        }
    }

    /**
     * weekOpts and weekLabels are parallel arrays. A value not in weekOpts gets the label at
     * index 0. For example, 7 matches position 1, giving R.string.c2.
     */
    public String getWeekStartLabel() {
        int start = getCalendarWeekStart();
        int index = 0;
        for (int i = 0; i < weekOpts.length; i++) {
            if (weekOpts[i] == start) {
                index = i;
                break;
            }
        }
        return context.getResources().getString(weekLabels[index]);
    }

    /**
     * Same persist-then-post order as for the week start, with the new mode passed in the event.
     */
    public void setNotifyMode(int notifyMode) {
        if (this.notifyMode != notifyMode) {
            this.notifyMode = notifyMode;

            settingsStore.put("settings_notify_mode", notifyMode);

            EventBus.getInstance().post(999, this, 3003, notifyMode);
        }
    }


    public boolean isBedsideAutoLaunch() {
        return bedsideAutoLaunch;
    }

    /**
     * The bedside setters change memory only, until saveBedsideSettings.
     */
    public void setBedsideAutoLaunch(boolean bedsideAutoLaunch) {
        this.bedsideAutoLaunch = bedsideAutoLaunch;
    }

    public void setBedsideStartTime(int bedsideStartTime) {
        this.bedsideStartTime = bedsideStartTime;
    }

    public int getBedsideStartTime() {
        return bedsideStartTime;
    }

    public void setBedsideEndTime(int bedsideEndTime) {
        this.bedsideEndTime = bedsideEndTime;
    }

    public int getBedsideEndTime() {
        return bedsideEndTime;
    }

    public void setBedsideTime(int bedsideTime) {
        this.bedsideTime = bedsideTime;
    }

    public int getBedsideTime() {
        return bedsideTime;
    }

    public void setBedsideChargeTime(int bedsideChargeTime) {
        this.bedsideChargeTime = bedsideChargeTime;
    }

    public int getBedsideChargeTime() {
        return bedsideChargeTime;
    }

    public boolean isSyncGoogleCalendar() {
        return syncGoogleCalendar;
    }

    /**
     * Written only on change; applyCalendarSync also uses this setter to force the value.
     */
    public void setSyncGoogleCalendar(boolean syncGoogleCalendar) {
        if (syncGoogleCalendar != this.syncGoogleCalendar) {
            this.syncGoogleCalendar = syncGoogleCalendar;
            settingsStore.put("key_sync_google_calendar", this.syncGoogleCalendar);
        }
    }

    public boolean isSyncShow() {
        return syncShow;
    }

    /**
     * One-way: nothing shown here sets the flag back to true.
     */
    public void disableSyncShow() {
        syncShow = false;
        settingsStore.put("key_sync_show", syncShow);
    }


    /**
     * The counter exists only in the store and starts from 0. Example: a stored 2 becomes 3.
     */
    public void incrementReminderTimes() {
        int res = settingsStore.getInt("alarm_reminder_times", 0);
        settingsStore.put("alarm_reminder_times", res + 1);
    }


    public boolean isDefaultSet() {
        return defaultSet;
    }

    /**
     * One-way flag, persisted at once.
     */
    public void markDefaultSet() {
        defaultSet = true;
        settingsStore.put("key_set_default", defaultSet);
    }

    public boolean isFirstCloseAlarm() {
        return firstCloseAlarm;
    }

    public void setFirstCloseAlarm(boolean firstCloseAlarm) {
        if (firstCloseAlarm != this.firstCloseAlarm) {
            this.firstCloseAlarm = firstCloseAlarm;
            settingsStore.put("first_close_alarm", firstCloseAlarm);
        }
    }

    /**
     * Timer values have no cached field, so each get and set touches the store directly.
     */
    public void setTimerHour(int hour) {
        settingsStore.put("key_value_timer_hour", hour);
    }

    public int getTimerHour() {
        return settingsStore.getInt("key_value_timer_hour");
    }

    public void setTimerMinute(int minute) {
        settingsStore.put("key_timer_minute", minute);
    }

    public int getTimerMinute() {
        return settingsStore.getInt("key_timer_minute");
    }

    public void setTimerSecond(int second) {
        settingsStore.put("key_timer_second", second);
    }

    public int getTimerSecond() {
        return settingsStore.getInt("key_timer_second");
    }

    public long getTimerStartTime() {
        return settingsStore.getLong("key_timer_start_time");
    }

    public void setTimerStartTime(long startTime) {
        settingsStore.put("key_timer_start_time", startTime);
    }

    public void setTimerLeftTime(long leftTime) {
        settingsStore.put("key_timer_left_time", leftTime);
    }

    public long getTimerLeftTime() {
        return settingsStore.getLong("key_timer_left_time");
    }

    public int getFullClockBrightness() {
        return fullClockBrightness;
    }

    public void setFullClockBrightness(int fullClockBrightness) {
        if (this.fullClockBrightness != fullClockBrightness) {
            this.fullClockBrightness = fullClockBrightness;
            settingsStore.put("key_full_clock_brightness", fullClockBrightness);
        }
    }

    public boolean isFullClockGuideTip() {
        return fullClockGuideTip;
    }

    public void disableFullClockGuideTip() {
        this.fullClockGuideTip = false;
        settingsStore.put("key_full_clock_guide_tip", this.fullClockGuideTip);
    }


    public int getFullClockColor() {
        return fullClockColor;
    }

    /**
     * The early return avoids rewriting the same color to the store.
     */
    public void setFullClockColor(int color) {
        if (this.fullClockColor == color) {
            return;
        }
        this.fullClockColor = color;
        settingsStore.put("key_full_clock_color", this.fullClockColor);
    }

    public int getBedsideTipCount() {
        if (bedsideTipCount == -1) {
            bedsideTipCount = sharedPrefs.getInt("key_bedside_tip_count", 0);
        }
        return bedsideTipCount;
    }

    /**
     * Loads the stored count first, so the increment continues from disk even before any get call.
     * Example: a stored 4 writes 5.
     */
    public void incrementBedsideTipCount() {
        if (bedsideTipCount == -1) {
            bedsideTipCount = sharedPrefs.getInt("key_bedside_tip_count", 0);
        }
        settingsStore.put("key_bedside_tip_count", ++bedsideTipCount);
    }

    public int getBedsideLastTipYear() {
        if (bedsideLastTipYear == -1) {
            bedsideLastTipYear = sharedPrefs.getInt("key_bedside_last_tip_year", 0);
        }
        return bedsideLastTipYear;
    }

    /**
     * Persisted only when changed. Passing -1 makes the next get reload from the store.
     */
    public void setBedsideLastTipYear(int bedsideLastTipYear) {
        if (this.bedsideLastTipYear != bedsideLastTipYear) {
            this.bedsideLastTipYear = bedsideLastTipYear;
            settingsStore.put("key_bedside_last_tip_year", this.bedsideLastTipYear);
        }
    }

    public int getBedsideLastTipDay() {
        if (bedsideLastTipDay == -1) {
            bedsideLastTipDay = sharedPrefs.getInt("key_bedside_last_tip_day", 0);
        }
        return bedsideLastTipDay;
    }

    public void setBedsideLastTipDay(int bedsideLastTipDay) {
        if (this.bedsideLastTipDay != bedsideLastTipDay) {
            this.bedsideLastTipDay = bedsideLastTipDay;
            settingsStore.put("key_bedside_last_tip_day", this.bedsideLastTipDay);
        }
    }

    public void setThemeName(String themeName){
        // A null name is ignored, which keeps themeName non-null since the constructor always sets
        // it.
        if (themeName == null || this.themeName.equals(themeName)){
            return;
        }

        this.themeName = themeName;
        settingsStore.put("key_cur_theme_name",this.themeName);

    }

    public String getThemeName(){
        return themeName;
    }



    /**
     * With an empty cached value, a new thread fetches it and persists a non-empty result. A
     * failed fetch leaves "" in memory only, so the next construction tries again.
     */
    private void loadGoogleAid(final Context context){
        googleAid = sharedPrefs.getString(" key_google_aid", null);
        if (TextUtils.isEmpty(googleAid)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    googleAid = GoogleAidProvider.fetch(context);
                    if (!TextUtils.isEmpty(googleAid)) {
                        settingsStore.put(" key_google_aid", googleAid);
                    } else {
                        googleAid = "";
                    }

                }
            }).start();
        }
    }


    public boolean isBsExitShow() {
        return bsExitShow;
    }

    /**
     * Storing 0 keeps the constructor from consulting the legacy prompt store, so the prompt stays
     * hidden.
     */
    public void disableBsExitShow() {
        bsExitShow = false;
        settingsStore.put("key_bs_exit_show",0);
    }

    public boolean isThemeShow() {
        return themeShow;
    }

    public void disableThemeShow() {
        themeShow = false;
        settingsStore.put("key_theme_show",0);
    }

    public boolean isCalendarReminder() {
        return calendarReminder;
    }

    public void setCalendarReminder(boolean calendarReminder) {
        if (this.calendarReminder != calendarReminder) {
            this.calendarReminder = calendarReminder;
            settingsStore.put("key_calendar_reminder", this.calendarReminder);
        }
    }


    /**
     * 添加常用铃声
     *
     * @param ringtone 需要添加的铃声名称。
     */
    public void addRingtone(String ringtone) {
        // Keeps the names as one ';'-separated string, with no duplicate check. Example: adding
        // "a" and then "b" stores "a;b".
        String string = settingsStore.getString("key_current_ringtone");
        if (string != null){
            string += ";" + ringtone;
        } else {
            string = ringtone;
        }
        settingsStore.put("key_current_ringtone",string);

    }


    /**
     * Returns "" rather than null when nothing has been added.
     */
    public String getRingtones() {
        String string = settingsStore.getString("key_current_ringtone");
        if (string == null) return "";
        return string;
    }


    public void setNeedShowCalendarReminder(boolean status){
        settingsStore.put("need_show_calendar_reminder",status);
    }

    public boolean needShowCalendarReminder(){
        return settingsStore.getBoolean("need_show_calendar_reminder",false);
    }

    /**
     * Writes the memory-only fields in one batch. commit() blocks the calling thread until the
     * write finishes. The bedside screen then hears of it through DisplayModeManager.
     */
    public void saveBedsideSettings() {
        SharedPreferences.Editor e = settingsStore.getEditor();
        e.putBoolean("settings_ring_fade_in", ringFadeIn);
        e.putBoolean("settings_ring_vibration", ringVibration);
        e.putBoolean("settings_hour_format", hourFormat24);
        e.putBoolean("settings_bedside_auto_launch", bedsideAutoLaunch);
        e.putInt("settings_bedside_start_time", bedsideStartTime);
        e.putInt("settings_bedside_end_time", bedsideEndTime);
        e.putInt("settings_bedside_time", bedsideTime);
        e.putInt("settings_bedside_charge_time", bedsideChargeTime);
        e.commit();
        DisplayModeManager.getInstance().notifySettingsChanged();
    }


    /**
     * On supported devices, FeatureFlags decides which single mode is on: calendar sync or
     * calendar reminder, never both. When sync ends up on and the permissions are granted, the
     * alarms are refreshed after 8000 ms on supported devices, and with no delay otherwise.
     */
    private void applyCalendarSync() {
        long delayMillists = 0;
        if (AlarmHelper.isSupported()) {
            delayMillists = 8000;
        }
        if (AlarmHelper.isSupported()) {
            if (FeatureFlags.isEnabled()) {
                // getInstance here returns this same singleton, since it already exists.
                getInstance(MainApp.getInstance()).setSyncGoogleCalendar(false);
                getInstance(MainApp.getInstance()).setCalendarReminder(true);
            } else {
                getInstance(MainApp.getInstance()).setSyncGoogleCalendar(true);
                getInstance(MainApp.getInstance()).setCalendarReminder(false);
            }
        }

        // The refresh is skipped when sync is off or a required permission is missing.
        if (getInstance(MainApp.getInstance()).isSyncGoogleCalendar() && PermissionHelper.hasRequiredPermissions(MainApp.getContext())) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlarmCache.getInstance().refreshAlarms(MainApp.getInstance());
                }
            }, delayMillists);
        }
    }
}
