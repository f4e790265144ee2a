package unnamed;

/**
 * One connection item of the bedside screen: key 1 Wi-Fi or 2 mobile data, value 1 on or 0 off.
 */
public class DataItem {
    public int key;
    public int value;

    public DataItem(int key, int value) {
        this.key = key;
        this.value = value;
    }
}
