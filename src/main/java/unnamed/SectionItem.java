package unnamed;

import java.util.List;

/**
 * A titled group of ringtones. Its rows are listed only while expanded.
 */
public class SectionItem implements ListEntry {
    public boolean expanded;
    public String title;
    private List<RingtoneItem> items;

    public SectionItem(boolean expanded, String title, List<RingtoneItem> items) {
        this.expanded = expanded;
        this.title = title;
        this.items = items;
    }

    @Override
    public List<RingtoneItem> getItems() {
        return items;
    }
}
