/*
 * Wraps a support ActionMode whose menu comes from a resource id. It keeps the live mode and its
 * menu so callers can start, retitle and finish the mode and look up its items. Clicks and
 * teardown are forwarded to an optional ActionModeCallBack.
 */
package com.obrono.intelli.utility;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.ActionModeCallBack;

public class BaseActionMode implements ActionMode.Callback {

    private BaseFragmentActivity mActivity;
    /**
     * Set by start and cleared in onDestroyActionMode; isActionModeEnable tests it.
     */
    private ActionMode mActionMode;
    private int resMenu;
    private Menu mMenu;
    private ActionModeCallBack mCallBack;

    public BaseActionMode(BaseFragmentActivity mActivity, int resMenu) {
        this.mActivity = mActivity;
        this.resMenu = resMenu;
    }

    public BaseActionMode setCallBack(ActionModeCallBack mCallBack) {
        this.mCallBack = mCallBack;
        return this;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActivity.getMenuInflater().inflate(resMenu, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mCallBack != null) {
            mCallBack.onActionItemClicked(mode, item);
        }
        // Reports the click as handled even when no callback is set.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        if (mCallBack != null) {
            mCallBack.onDestroyActionMode(mode);
        }
    }

    public boolean isActionModeEnable() {
        return mActionMode != null;
    }

    public void start() {
        if (!isActionModeEnable()) {
            mActionMode = mActivity.startSupportActionMode(this);
        }
    }

    /**
     * Requires start to have created the mode first; before that, mActionMode is null.
     */
    public void setTitle(String pStrTitle) {
        mActionMode.setTitle(pStrTitle);
    }

    /**
     * mMenu is only set once onCreateActionMode has run.
     */
    public MenuItem findMenuItemById(int pnMenuId) {
        return mMenu.findItem(pnMenuId);
    }

    public void finish() {
        if (isActionModeEnable()) {
            mActionMode.finish();
        }
    }

}
