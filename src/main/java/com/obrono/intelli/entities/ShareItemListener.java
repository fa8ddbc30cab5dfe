/*
 * Callback for the stages of sharing an item: start, progress, the intent being shown, cancel,
 * failure, and no app being available to handle the share.
 */
package com.obrono.intelli.entities;

public interface ShareItemListener {
    void onShareStarted();
    void onShareProgress();
    void onShareIntentShown();
    void onShareCancelled();
    void onShareFailed();
    void onShareNoHandlingIntent();
}
