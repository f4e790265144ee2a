package unnamed;

/**
 * Holds the settings store the reminder prompts are kept in.
 */
public class ReminderHelper {
    private final PreferencesStore store;

    public ReminderHelper(PreferencesStore store) {
        this.store = store;
    }
}
