package unnamed;

/**
 * Receives a connection switch's state: its key (1 Wi-Fi, 2 mobile data), the state (1 on, 0 off)
 * and an optional extra such as the Wi-Fi network name.
 */
public interface DataListener {
    void onStateChanged(int key, int state, String extra);
}
