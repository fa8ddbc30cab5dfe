package com.obrono.intelli.customviews;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class CustomClickableSpan extends ClickableSpan {

    /**
     * The value -1 marks "no color given". It is also the int for opaque white (0xFFFFFFFF), so
     * white can never be applied through this class.
     */
    private static final int DEFAULT_COLOR = -1;
    private int color;

    public CustomClickableSpan() {
        this(DEFAULT_COLOR);
    }

    public CustomClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // When no color is given, the link color set by super is kept.
        if (color != DEFAULT_COLOR) {
            ds.setColor(color);
        }
    }
}
