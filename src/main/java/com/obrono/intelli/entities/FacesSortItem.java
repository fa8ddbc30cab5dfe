/*
 * Holds the sort orders one face-sort option can take plus selected and toggle flags, reading the
 * current order by index.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;

public class FacesSortItem {
	/**
	 * Index into mItemStates; nothing here changes it from 0, so getSelectedState returns the
	 * first added state.
	 */
	int selectedState = 0;
	boolean isSelected = false;
	boolean isToggle = false;
	private ArrayList<Enumeration.FaceSortOrder> mItemStates = new ArrayList<>();

	public void addItemState(Enumeration.FaceSortOrder itemState) {
		mItemStates.add(itemState);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public FacesSortItem setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		return this;
	}

	public Enumeration.FaceSortOrder getSelectedState() {
		// Throws IndexOutOfBoundsException if no state has been added.
		return mItemStates.get(selectedState);
	}

	public ArrayList<Enumeration.FaceSortOrder> getStateList() {
		return mItemStates;
	}

	public boolean getIsToggle() {
		return isToggle;
	}

	public void setIsToggle(boolean isToggle) {
		this.isToggle = isToggle;

	}
}
