/*
 * Base for action-mode callbacks: subclasses must handle item clicks, and may override the no-op
 * destroy hook.
 */
package com.obrono.intelli.entities;

import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

public abstract class ActionModeCallBack {
    public abstract void onActionItemClicked(ActionMode actionMode, MenuItem menuItem);

    /**
     * Empty by default, so subclasses only override it when they need cleanup.
     */
    public void onDestroyActionMode(ActionMode actionMode) {
    }
}
