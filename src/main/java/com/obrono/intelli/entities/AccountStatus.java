/*
 * Lists account conditions the app can report, each optionally tied to a string resource for its
 * user-facing message. Calling getResText on NOT_SET or FORCED_SIGN_OUT returns 0, meaning no
 * message text.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.R;

public enum AccountStatus {
    NOT_SET,
    INSTANT_STORAGE_ALMOST_FULL(R.string.instant_storage_almost_full),
    COLD_STORAGE_ALMOST_FULL(R.string.cold_storage_almost_full),
    STORAGE_ALMOST_FULL(R.string.storage_almost_full),
    STORAGE_FULL(R.string.nowNoStorage),
    ACCOUNT_EXPIRED(R.string.nowAccountExpired),
    FORCED_SIGN_OUT,
    MACHINE_DELETED(R.string.deleted_machine_status),
    Account_Suspended(R.string.account_suspended),
    MACHINE_SUSPENDED(R.string.machine_suspneded),
    INSTANT_STORAGE_UPDATE(R.string.machine_instant_storage_Update);

    /**
     * Used by entries declared without an argument. Their resource id becomes 0, so callers should
     * treat 0 as "no text".
     */
    AccountStatus() {
        this(0);
    }

    AccountStatus(int resText) {
        this.resText = resText;
    }

    private int resText;
    public int getResText() {
        return resText;
    }
}
