package com.obrono.intelli.entities;

/**
 * One row of the details panel of a discover item: a label (for example R.string.details_name)
 * and its value.
 */
public class DetailsItemModel {
    private String itemName;
    private String itemValue;

    public DetailsItemModel(String itemName, String itemValue) {
        this.itemName = itemName;
        this.itemValue = itemValue;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }
}
