/*
 * Mutable model of one Discover item: its type, URL, thumbnail URLs and name. The setters return
 * this, so calls can be chained, e.g. new
 * BaseIntelligentItem(type).setItemName(name).setItemURL(url).
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public class BaseIntelligentItem {
    private Enumeration.DiscoverItemTypes itemType = Enumeration.DiscoverItemTypes.NOT_SET;
    /**
     * itemURL starts as an empty string, while the thumbnail URLs and name stay null until set, so
     * callers must null-check them.
     */
    private String itemURL = "", itemSmallThumbUrl, itemLargeThumbUrl, itemName;

    /**
     * The type passed here replaces the NOT_SET default, even when it is null.
     */
    public BaseIntelligentItem(Enumeration.DiscoverItemTypes itemType) {
        this.itemType = itemType;
    }

    /**
     * Returns the same field as getItemType. The two getters are interchangeable.
     */
    public Enumeration.DiscoverItemTypes getType() {
        return itemType;
    }

    public Enumeration.DiscoverItemTypes getItemType() {
        return itemType;
    }

    public BaseIntelligentItem setItemType(Enumeration.DiscoverItemTypes itemType) {
        this.itemType = itemType;
        return this;
    }

    public String getItemURL() {
        return itemURL;
    }

    public BaseIntelligentItem setItemURL(String itemURL) {
        this.itemURL = itemURL;
        return this;
    }

    public String getItemSmallThumbUrl() {
        return itemSmallThumbUrl;
    }

    public BaseIntelligentItem setItemSmallThumbUrl(String itemSmallThumbUrl) {
        this.itemSmallThumbUrl = itemSmallThumbUrl;
        return this;
    }

    public String getItemLargeThumbUrl() {
        return itemLargeThumbUrl;
    }

    public BaseIntelligentItem setItemLargeThumbUrl(String itemLargeThumbUrl) {
        this.itemLargeThumbUrl = itemLargeThumbUrl;
        return this;
    }

    public String getItemName() {
        return itemName;
    }

    public BaseIntelligentItem setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }
}
