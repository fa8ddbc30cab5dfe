/*
 * Binds OCRFragment's three annotated view fields by looking up their ids in the inflated layout,
 * and unbind sets them back to null. The target reference is cleared on unbind, so a second unbind
 * throws.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;

public class OCRFragment_ViewBinding implements Unbinder {
  private OCRFragment target;

  public OCRFragment_ViewBinding(OCRFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or has another type; the quoted text names
    // the field in that error.
    target.dismissImageView = Utils.findRequiredViewAsType(source, R.id.OCR_Dismiss_Icon, "field 'dismissImageView'", ImageView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.Ocr_Next_Button, "field 'nextButton'", Button.class);
    target.previousButton = Utils.findRequiredViewAsType(source, R.id.Ocr_previous_Button, "field 'previousButton'", Button.class);
  }

  @Override
  public void unbind() {
    OCRFragment target = this.target;
    // target was set to null by an earlier unbind, so a repeated call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dismissImageView = null;
    target.nextButton = null;
    target.previousButton = null;
  }
}
