package unnamed;

import java.util.List;

/**
 * One section of a SectionAdapter: its rows come from getItems().
 */
public interface ListEntry {
    List<?> getItems();
}
