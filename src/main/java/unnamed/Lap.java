package unnamed;

import java.util.Locale;

/**
 * A stopwatch interval in milliseconds. The display text is "MM:SS", or "H:MM:SS" from one hour
 * on; the label is the hundredths, for example 83,456 ms gives "01:23" and "45".
 */
public class Lap {
    public long elapsed;
    public int precision;

    public void addElapsed(long millis) {
        elapsed += millis;
    }

    public String getDisplayText() {
        long seconds = elapsed / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public String getLabel() {
        return String.format(Locale.US, "%02d", elapsed % 1000 / 10);
    }

    public Lap copy() {
        Lap lap = new Lap();
        lap.elapsed = elapsed;
        lap.precision = precision;
        return lap;
    }

    public Lap minus(Lap other) {
        Lap lap = copy();
        lap.elapsed -= other.elapsed;
        return lap;
    }

    public void reset() {
        elapsed = 0;
    }
}
