package unnamed;

/**
 * Holds the settings store the reminder prompts are kept in.
 */
public class ReminderHelper {
    private final PrefsStore store;

    public ReminderHelper(PrefsStore store) {
        this.store = store;
    }
}
