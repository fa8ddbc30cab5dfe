/*
 * Callback for when the arc menu opens or closes.
 */
package com.obrono.intelli.entities;

public interface ArcMenuStateChangeListener {
        void onMenuOpened();

        void onMenuClosed();
    }
