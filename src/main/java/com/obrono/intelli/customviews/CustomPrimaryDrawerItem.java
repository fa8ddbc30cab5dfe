/*
 * Drawer entry from the material drawer library that uses its own layout and adds a not-read
 * marker. setIsNotReadIconVisibility only records the marker state, and onPostBindView applies it
 * when the view is bound, so the setter must run before binding, or the item be rebound, for a
 * change to show.
 */
package com.obrono.intelli.customviews;

import android.view.View;
import android.widget.ImageView;

import com.obrono.intelli.R;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.HashMap;

public class CustomPrimaryDrawerItem extends PrimaryDrawerItem {

    private ImageView drawerNotReadIcon;
    private boolean showNotReadIcon;

   public CustomPrimaryDrawerItem() {
        super();
    }

    public CustomPrimaryDrawerItem setIdentifier(long identifier)
    {
        withIdentifier(identifier);
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.custom_primary_drawer_item;
    }



    @Override
    public void onPostBindView(IDrawerItem drawerItem, View view) {
        super.onPostBindView(drawerItem,view);
        drawerNotReadIcon = (ImageView) view.findViewById(R.id.drawer_not_read_icon);
        if (showNotReadIcon){
            drawerNotReadIcon.setVisibility(View.VISIBLE);
        }
        else {
            drawerNotReadIcon.setVisibility(View.GONE);
        }
    }

    public void setIsNotReadIconVisibility (HashMap<Long,Integer> indetifiersList) {
        // Shown only when the map holds exactly 0 for this item's identifier: with identifier 5,
        // {5=0} shows it, while {5=3}, no key 5 or a null map hide it.
        if (indetifiersList != null && indetifiersList.get(getIdentifier()) != null  && indetifiersList.get(getIdentifier()) == 0 ) {
            showNotReadIcon = true;
        }
        else {
            showNotReadIcon = false;
        }
    }
}
