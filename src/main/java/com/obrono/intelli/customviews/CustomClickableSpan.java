package com.obrono.intelli.customviews;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class CustomClickableSpan extends ClickableSpan {

    /**
     * The value stored when no color is given. Whether a color was given is tracked separately,
     * so opaque white (0xFFFFFFFF, also -1) can still be applied.
     */
    private static final int DEFAULT_COLOR = -1;
    private int color;
    private boolean hasColor;

    public CustomClickableSpan() {
        this(DEFAULT_COLOR);
        this.hasColor = false;
    }

    public CustomClickableSpan(int color) {
        this.color = color;
        this.hasColor = true;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // When no color is given, the link color set by super is kept.
        if (hasColor) {
            ds.setColor(color);
        }
    }
}
