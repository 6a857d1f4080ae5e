// Stand-in for BaseRecyclerViewAdapterHelper's AbstractExpandableItem (com.chad.library.adapter.base.entity).
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An item with sub items that the adapter shows under it while it is expanded.
 */
public abstract class AbstractExpandableItem<T> {
    private boolean expanded;
    /**
     * Empty here; in the library this stays null until a sub item is added.
     */
    private final List<T> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<T> getSubItems() {
        return subItems;
    }

    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }
}
