/*
 * Keeps an ordered list of sort types for one sort option, a selected flag and an index into that
 * list.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;

public class SortItem {
    int selectedState = 0;
    boolean isSelected = false;

    public void addItemState(Enumeration.SortType state){
        mItemStates.add(state);
    }
    private ArrayList<Enumeration.SortType> mItemStates = new ArrayList<Enumeration.SortType>();

    public boolean isSelected() {
        return isSelected;
    }

    public SortItem setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        return this;
    }

    /**
     * No method here changes selectedState from 0, so this returns the first added state; with
     * none added, ArrayList.get throws IndexOutOfBoundsException.
     */
    public Enumeration.SortType getSelectedState(){
        return mItemStates.get(selectedState);
    }

    public ArrayList<Enumeration.SortType> getStateList(){
        return mItemStates;
    }
}
