/*
 * Callback a host implements to learn that the done action was clicked.
 */
package com.obrono.intelli.listeners;

public interface PossibleMatchesFragmentListener {
  public void onDoneClicked();
}
