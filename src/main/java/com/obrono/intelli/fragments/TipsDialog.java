/*
 * Shows a dialog with a fixed wizard layout as its custom view, and tapping outside the dialog
 * does not close it. The build-done callback here does nothing.
 */
package com.obrono.intelli.fragments;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.rey.material.app.Dialog;

public class TipsDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {

  public TipsDialog(BaseFragmentActivity mContext) {
    super(mContext);
  }

  @Override
  public MaterialDialog build() {
    setCustomView(R.layout.dialog_firsttimewizard,this);
    // Disabled before super.build() so the built dialog already ignores taps outside it.
    setCanceledOnTouchOutside(false);
    return super.build();
  }

  @Override
  public void onMaterialDialogBuildDone(Dialog dialog) {

  }

  public static void throwit() {
    System.out.print("throwit ");
    throw new RuntimeException();
  }
}
