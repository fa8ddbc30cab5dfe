/*
 * Builds a standalone menu row from R.layout.menu_item_two_textviews with a primary and a
 * secondary text, adding a click listener only when one is given.
 */
package com.obrono.intelli.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrono.intelli.R;

public class CustomMenuItemFactory {

    public static View createTwoTextView(Context context, String primaryTextStr, String secondaryTextStr, View.OnClickListener onClickListener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the layout's own layout params are dropped, and the view is not
        // attached; the caller must add it to a parent.
        View customItem = inflater.inflate(R.layout.menu_item_two_textviews, null);

        TextView primaryTextView = customItem.findViewById(R.id.menu_item_text_primary);
        TextView secondaryTextView = customItem.findViewById(R.id.menu_item_text_secondary);

        // A text view missing from the layout is skipped silently rather than causing a crash.
        if (primaryTextView != null) primaryTextView.setText(primaryTextStr);
        if (secondaryTextView != null) secondaryTextView.setText(secondaryTextStr);
        if (onClickListener != null) customItem.setOnClickListener(onClickListener);

        return customItem;
    }

}
