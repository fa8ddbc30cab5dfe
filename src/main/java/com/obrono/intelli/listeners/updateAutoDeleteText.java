/*
 * Callback that refreshes auto-delete size text from a byte count.
 */
package com.obrono.intelli.listeners;

import android.content.Context;

public interface updateAutoDeleteText {
  void updateAutoDeleteSizeText(Context context, long selectedFilesDeletionSize, boolean toRefresh);
}
