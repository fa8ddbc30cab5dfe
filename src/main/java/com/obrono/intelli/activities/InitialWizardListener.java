/*
 * Callback through which a wizard step ends the wizard, optionally running a follow-up action.
 */
package com.obrono.intelli.activities;

import java.io.Serializable;

public interface InitialWizardListener extends Serializable {
    void onFinishInitialWizard(boolean showDevices, Runnable endAction);
}
