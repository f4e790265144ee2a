/*
 * Keeps a muted clip playing on a timer for as long as the service lives: each run of playTask
 * starts the clip if it is not already playing, then posts itself again delaySeconds later.
 * onStartCommand restarts that timer, and onDestroy tears down the player, timer and receiver
 * before starting the service again. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS loops the clip
 * when the reason is "recentapps" and goes back to single timed plays otherwise. All of this runs
 * on the main thread through one Handler.
 */
package com.elmevik.alarmclock.base.silentmusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.elmevik.alarmclock.R;

import unnamed.DebugLog;
import unnamed.ServiceHelper;

public class SilentMusicService extends Service {
    private MediaPlayer mediaPlayer;
    /**
     * Created with the service on the main thread, so playTask always runs there, as do the
     * receiver callbacks.
     */
    private Handler handler = new Handler();
    private final int intervalSeconds = 414;
    /**
     * Period between plays, in seconds; scheduleNext multiplies it by 1000 as a long, so 60 gives
     * 60000 ms.
     */
    private long delaySeconds = 60;
    private ClickRecentBroadcastReceiver closeDialogReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        reserved();
        DebugLog.debugWithMessage("SilentMusicService", "音乐播放间隔时间：" + delaySeconds);
        initPlayer();
        registerCloseDialogReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleNext();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        handler.removeCallbacks(playTask);
        unregisterCloseDialogReceiver();
        // Restarts the service as its last step, after the player, timer and receiver are
        // released.
        ServiceHelper.startService(this, new Intent(getApplicationContext(), SilentMusicService.class));
    }

    private void reserved() {
    }

    private void initPlayer() {
        mediaPlayer = null;
        // MediaPlayer.create returns null if the clip cannot be prepared; every later use checks
        // for null, and playSilence retries creation.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        if (mediaPlayer != null) {
            // Zero volume and no looping by default; the receiver turns looping on only for the
            // recent-apps case.
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    DebugLog.warn("SilentMusicService", "音乐播放完成-->");
                }
            });
        }
    }

    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void scheduleNext() {
        // Removing first keeps at most one pending playTask, so repeated start commands or
        // receiver calls reset the countdown instead of adding timers.
        handler.removeCallbacks(playTask);
        handler.postDelayed(playTask, delaySeconds*1000);
    }

    public void playSilence() {
        // stopPlayback leaves the field null, so a play after it builds a new player.
        if (mediaPlayer == null) {
            initPlayer();
        }
        try {
            if (mediaPlayer != null) {
                // A clip that is still playing, as when looping, is left running.
                if (mediaPlayer.isPlaying()) {
                    DebugLog.warn("SilentMusicService", "音乐正在播放");
                    return;
                }
                mediaPlayer.start();
                DebugLog.debugWithMessage("SilentMusicService", "开始播放音乐");
            }
        } catch (IllegalStateException e) {
            // The player is released and replaced, and nothing plays this time; the next scheduled
            // run tries again.
            mediaPlayer.release();
            initPlayer();
        }

    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            DebugLog.debugWithMessage("SilentMusicService", "停止播放音乐");
            // If stop throws because the player is in the wrong state, the catch still releases
            // it, so the field ends null either way.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            playSilence();
            // Rescheduling after each play keeps the timer running for the whole life of the
            // service.
            scheduleNext();
        }
    };

    private void registerCloseDialogReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeDialogReceiver = new ClickRecentBroadcastReceiver();
        registerReceiver(closeDialogReceiver, filter);
    }

    private void unregisterCloseDialogReceiver() {
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
        }
    }

    public class ClickRecentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                DebugLog.debugWithMessage("SilentMusicService", "ACTION_CLOSE_SYSTEM_DIALOGS----> reason:" + reason);

                if (reason != null && reason.equals("recentapps")) {//点击后台应用预览按钮，重复播放音乐
                    DebugLog.warn("SilentMusicService", "点击最近应用任务栏，开始循环播放音乐");
                    // Both calls act on the current player: if it is null, setLooping does
                    // nothing, and playSilence then creates one without looping.
                    setLooping(true);
                    playSilence();
                } else {//关闭后台，取消循环播放音乐
                    DebugLog.warn("SilentMusicService", "关闭应用任务栏，取消循环播放音乐");
                    // Turning looping off lets the current play finish, and the timer restarts
                    // from a full delay.
                    setLooping(false);
                    scheduleNext();
                }

            }
        }
    }
}
