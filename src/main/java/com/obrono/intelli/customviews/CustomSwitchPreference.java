package com.obrono.intelli.customviews;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * A switch preference whose widget layout may hold any CompoundButton (for example a compat or
 * material switch), not only the framework Switch. The button shows the preference's state, and
 * toggling it goes through the change listener like a tap on the row does.
 */
public class CustomSwitchPreference extends SwitchPreference {

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A row with its own click listener flips the value there; the row itself does not flip it too. */
    @Override
    protected void onClick() {
        if (getOnPreferenceClickListener() == null) super.onClick();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View widget = view.findViewById(android.R.id.switch_widget);
        if (!(widget instanceof CompoundButton)) {
            widget = findCompoundButton(view.findViewById(android.R.id.widget_frame));
        }
        if (widget instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) widget;
            // The listener is cleared first so setting the bound state is not taken as a toggle.
            button.setOnCheckedChangeListener(null);
            button.setChecked(isChecked());
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    if (checked == isChecked()) return;
                    if (callChangeListener(checked)) {
                        setChecked(checked);
                    } else {
                        // A refused change puts the button back.
                        buttonView.setChecked(!checked);
                    }
                }
            });
        }
    }

    private static CompoundButton findCompoundButton(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CompoundButton button = findCompoundButton(group.getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
