/*
 * Callback for reacting to a tapped device row at its adapter position.
 */
package com.obrono.intelli.fragments;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;

public interface ReplaceDeviceAdapterListener {
    void handleDeviceClicked(G9RestoreObject data, int adapterPosition);
}
