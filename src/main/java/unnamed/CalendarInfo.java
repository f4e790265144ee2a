package unnamed;

/**
 * One calendar of the device's calendar provider.
 */
public class CalendarInfo {
    public String ownerAccount;
    public String accountName;
    public String accountType;
    public int accessLevel;
    public int color;
}
