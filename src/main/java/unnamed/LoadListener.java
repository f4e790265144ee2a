package unnamed;

/**
 * Told when the local ringtones have been loaded again.
 */
public interface LoadListener {
    void reloadRingtones(int position);
}
