/*
 * Concrete store child that adds nothing to BaseStoreFragment.
 */
package com.obrono.intelli.fragments;

public class StoreFragment extends BaseStoreFragment {
}
