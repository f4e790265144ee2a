package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * One MediaPlayer for the whole process, shared by ringing alarms, the timer and the volume
 * preview. A new play replaces the current sound without calling the old callback's onStop.
 */
public class AlarmPlayer {
    private static final int FADE_STEPS = 20;
    private static final long FADE_STEP_MS = 500;

    private static AlarmPlayer instance;

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackCallback callback;
    private boolean playing;
    private int fadeStep;

    public interface PlaybackCallback {
        void onStart();

        void onStop();
    }

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            fadeStep++;
            float volume = (float) fadeStep / FADE_STEPS;
            mediaPlayer.setVolume(volume, volume);
            if (fadeStep < FADE_STEPS) {
                handler.postDelayed(this, FADE_STEP_MS);
            }
        }
    };

    private AlarmPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AlarmPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmPlayer(context);
        }
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Plays uri on the alarm stream. A positive durationMs stops playback after that time; 0 plays
     * until stop (or the end of the sound when not looping). fadeIn raises the volume from silent
     * to full over 10 s. Returns false when the sound cannot be played.
     */
    public synchronized boolean play(Uri uri, int durationMs, boolean fadeIn, boolean looping, PlaybackCallback callback) {
        handler.removeCallbacks(stopRunnable);
        handler.removeCallbacks(fadeRunnable);
        this.callback = null;
        playing = false;
        mediaPlayer.reset();
        if (uri == null) {
            return false;
        }
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            mediaPlayer.prepare();
            fadeStep = fadeIn ? 0 : FADE_STEPS;
            float volume = (float) fadeStep / FADE_STEPS;
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            return false;
        }
        playing = true;
        this.callback = callback;
        if (callback != null) {
            callback.onStart();
        }
        if (fadeIn) {
            handler.postDelayed(fadeRunnable, FADE_STEP_MS);
        }
        if (durationMs > 0) {
            handler.postDelayed(stopRunnable, durationMs);
        }
        return true;
    }

    /**
     * Stops the sound and calls the playing callback's onStop once.
     */
    public void stop() {
        PlaybackCallback stopped;
        synchronized (this) {
            handler.removeCallbacks(stopRunnable);
            handler.removeCallbacks(fadeRunnable);
            if (!playing) {
                return;
            }
            playing = false;
            stopped = callback;
            callback = null;
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.reset();
        }
        if (stopped != null) {
            stopped.onStop();
        }
    }
}
