/*
 * Section header from the drawer library whose name view is hidden after normal binding.
 */
package com.obrono.intelli.customviews;

import android.view.View;

import com.obrono.intelli.R;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;

import java.util.List;

public class CustomSectionDrawerItem extends SectionDrawerItem {
    @Override
    public void bindView(ViewHolder holder,  List payloads) {
        super.bindView(holder, payloads);
        // Any exception, such as the name view being absent, is swallowed so binding still
        // finishes.
        try {
            holder.itemView.findViewById(R.id.material_drawer_name).setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }
}
