/*
 * Contract a store screen's host implements to report purchases, toggle the store button, switch
 * to the plan-frequency screen and answer subscription queries.
 */
package com.obrono.intelli.listeners;

import android.os.Bundle;

import java.util.ArrayList;

public interface StoreContainerListener {

  void onBuyDoneSuccessfully();

  void setStoreButtonEnabled(boolean storeButtonEnabled, int postions);

  ArrayList<String> subscriptionPurchasesToCancel();

  void onReplaceToPlanFrequencyFragment(Bundle bundle);

  boolean checkingSubscription();
}
