/*
 * Sets up the process-wide application object: it keeps itself in a static field so any code can
 * reach the application context. On start it loads AsyncTask, runs a chain of one-time
 * initialisers, starts the main service, and posts two main-thread tasks to run three seconds
 * later. Everything in initSdk is skipped when AlarmHelper.isReady() is false, but the
 * silent-music service is still scheduled.
 */
package com.elmevik.alarmclock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.elmevik.alarmclock.base.silentmusic.SilentMusicService;
import com.elmevik.alarmclock.framework.service.MainService;

import unnamed.AlarmCache;
import unnamed.AlarmHelper;
import unnamed.AlarmScheduler;
import unnamed.AppSettings;
import unnamed.DensityUtil;
import unnamed.DisplayModeManager;
import unnamed.GdprManager;
import unnamed.LaunchHelper;
import unnamed.MultiDexHelper;
import unnamed.PreferencesCache;
import unnamed.ServiceHelper;
import unnamed.ThemeManager;
import unnamed.TimeUtils;
import unnamed.WidgetHelper;

public class MainApp extends Application {
    /**
     * Set in the constructor; getContext and getAppContext also need attachBaseContext to have
     * run, because getApplicationContext reads the base context.
     */
    private static MainApp instance;

    public MainApp() {
        instance = this;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before onCreate and before any
        // initialiser below.
        MultiDexHelper.install(this);
    }

    @Override
    public void onCreate() {
        // Done before super.onCreate and every other step, so the AsyncTask class is initialised
        // on the main thread first.
        preloadAsyncTask();
        super.onCreate();
        initSdk();
        scheduleSilentMusic();
    }

    public static MainApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return MainApp.instance.getApplicationContext();
    }

    /**
     * 初始化sdk
     */
    private void initSdk() {
        // This early return skips every initialiser below, including the main service and the
        // delayed time check.
        if (!AlarmHelper.isReady()) {
            return;
        }
        GdprManager.getInstance().init(getAppContext());

        AppSettings appSettings = AppSettings.getInstance(getInstance());
        appSettings.refreshSync();

        AlarmCache.getInstance().init(getAppContext());

        DensityUtil.init(this);
        initAnalytics();

        DisplayModeManager.getInstance().apply();

        AlarmScheduler.getInstance(this).scheduleCheck();

        ThemeManager.preloadThemes(this);

        startMainService();

        // new Handler() binds to the main looper here because onCreate runs on the main thread,
        // and the check runs 3000 ms later. The flag reads as true when it has never been stored,
        // so the first matching run writes false and later runs write nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TimeUtils.shouldUpdateTime(getApplicationContext())) {
                    if (PreferencesCache.get(getApplicationContext()).getBoolean("upda_time",true))
                        PreferencesCache.get(getApplicationContext()).put("upda_time",false);
                }
            }
        }, 3000);
    }

    private void startMainService() {
        Intent serviceIntent = new Intent(this, MainService.class);
        ServiceHelper.startService(this, serviceIntent);
    }

    private void scheduleSilentMusic() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startSilentMusicService();
            }
        }, 3000L);
    }

    private void startSilentMusicService() {
        ServiceHelper.startService(this, new Intent(this, SilentMusicService.class));
    }

    private void initAnalytics() {
        WidgetHelper.init(this);
        LaunchHelper.getInstance().show(this, 0, 2097152,"");
    }

    /**
     * 预先加载异步任务
     */
    private void preloadAsyncTask() {
        try {
            // Class.forName loads and initialises the class; any failure is printed and ignored so
            // startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }
}
