package search;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one search category: all its items, the rows the list shows now, and whether the
 * group is expanded or shows all rows.
 */
public class SearchResultGroup {
    private List<Object> items = new ArrayList<>();
    private final List<Object> visibleItems = new ArrayList<>();
    private boolean expanded;
    private boolean showAll;
    private boolean showHeader;

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<?> items) {
        this.items = new ArrayList<>(items);
    }

    public List<Object> getVisibleItems() {
        return visibleItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
}
