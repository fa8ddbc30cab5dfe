/*
 * Callback for restore navigation: item clicks, changes in selection state, and opening a
 * full-view image at a given position.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;

public interface RestoreNavigationEventsListener {
    void handleItemClick(G9RestoreObject restoreObject, int default_Param_NoLongPress);
    void selectionStatus(boolean isSelected);
    void displayFullViewImage(int position);
}
