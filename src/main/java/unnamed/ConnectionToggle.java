package unnamed;

/**
 * Base of the connection switches (WifiToggle, MobileDataToggle): each can be toggled, reports
 * its state as 1 or 0, and passes state changes to one DataListener.
 */
public abstract class ConnectionToggle {
    private DataListener listener;

    public abstract void toggle();

    public abstract int getState();

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    protected void notifyState(int key, int state) {
        notifyState(key, state, null);
    }

    protected void notifyState(int key, int state, String extra) {
        if (listener != null) {
            listener.onStateChanged(key, state, extra);
        }
    }
}
