/*
 * Describes one bonus-space entry: icon and description resource IDs, a BonusSpaceType, a reward
 * size and a clickable flag, filled through chainable setters.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public class EarnFreeSpaceItem {
    private int itemIconResID;

    private int itemDescResID;
    private Enumeration.BonusSpaceType itemType;
    /**
     * Items are clickable unless setClickable(false) is called.
     */
    private boolean isClickable = true;
    private long spaceRewardSize;

    public long getSpaceRewardSize() {
        return spaceRewardSize;
    }

    /**
     * Returns this so setters chain, e.g. new
     * EarnFreeSpaceItem().setItemType(t).setSpaceRewardSize(n).
     */
    public EarnFreeSpaceItem setSpaceRewardSize(long spaceRewardSize) {
        this.spaceRewardSize = spaceRewardSize;
        return this;
    }

    public EarnFreeSpaceItem() {
    }

    public int getItemIconResID() {
        return itemIconResID;
    }

    public EarnFreeSpaceItem setItemDescResID(int itemDescResID) {
        this.itemDescResID = itemDescResID;
        return this;
    }

    public int getItemDescResID() {
        return itemDescResID;
    }

    public EarnFreeSpaceItem setItemIconResID(int itemIconResID) {
        this.itemIconResID = itemIconResID;
        return this;
    }

    public Enumeration.BonusSpaceType getItemType() {
        return itemType;
    }

    public EarnFreeSpaceItem setItemType(Enumeration.BonusSpaceType itemType) {
        this.itemType = itemType;
        return this;
    }

    public boolean isClickable() {
        return isClickable;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be part of a chain.
     */
    public void setClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }
}
