package unnamed;

import android.os.SystemClock;

/**
 * Drops a click that comes within 500 ms of the last accepted one, so a double tap does not open a
 * screen twice.
 */
public class ClickGuard {
    private static final ClickGuard instance = new ClickGuard();
    private long lastClick = -1L;

    public static ClickGuard getInstance() {
        return instance;
    }

    public synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != -1L && now - lastClick < 500L) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
