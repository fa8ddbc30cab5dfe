/*
 * Extends G9DiscoverObject with two counters, a total item count and a selected item count, both
 * starting at 0 and stored exactly as set.
 */
package com.obrono.intelli.entities.DiscoverObjects;

public class G9DiscoverHeaderObject extends G9DiscoverObject {
    private int itemsCount;
    private int selectedItemsCount;

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public int getSelectedItemsCount() {
        return selectedItemsCount;
    }

    public void setSelectedItemsCount(int selectedItemsCount) {
        this.selectedItemsCount = selectedItemsCount;
    }
}
