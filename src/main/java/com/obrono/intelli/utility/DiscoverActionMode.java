/*
 * A BaseActionMode that uses the discover menu and also tracks a public started flag.
 */
package com.obrono.intelli.utility;

import androidx.appcompat.view.ActionMode;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;

public class DiscoverActionMode extends BaseActionMode {

    public boolean isActionsModStarted = false;

    public DiscoverActionMode(BaseFragmentActivity pActivity) {
        super(pActivity, R.menu.discover_action_mode_menu);
    }

    @Override
    public void start() {
        super.start();
        // The flag is set even if the mode was already running, since super.start only skips
        // creating a new one.
        isActionsModStarted = true;
    }

    @Override
    public void finish() {
        super.finish();
        isActionsModStarted = false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // Clears the flag when the system ends the mode, such as by a back press, and not only
        // through finish.
        isActionsModStarted = false;
    }

    public interface ActionModeControlsListener {

        void finishActionMode();

        void startActionMode();

        void updateActionModeText(String pStrTitle);
    }
}
