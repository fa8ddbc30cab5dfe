/*
 * Drawer entry for an external service that shows a check mark when that service is connected.
 * Each time the drawer binds the row, onPostBindView looks up the check view in the custom layout
 * and sets its visibility from the current connection state.
 */
package com.obrono.intelli.entities;

import android.content.Context;
import android.view.View;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class CustomServiceDrawerItem extends SecondaryDrawerItem {

    View mCheckMark;
    boolean isServiceConnected = false;
    private BasesServicesUtils.ServiceType mServiceType;
    private Context mContext;

    public CustomServiceDrawerItem(Context context, BasesServicesUtils.ServiceType serviceType) {
        this.mServiceType = serviceType;
        mContext = context;
    }

    @Override
    public void onPostBindView(IDrawerItem drawerItem, View view) {
        // The check mark is hidden first, so a rebound row never keeps an earlier state, and a
        // null service type leaves it hidden.
        super.onPostBindView(drawerItem, view);
        mCheckMark = view.findViewById(R.id.iv_service_connected_check);
        mCheckMark.setVisibility(View.GONE);
        if (mServiceType == null) {
            return;
        }
        // Connection state is read at bind time only, so the mark updates only when the row is
        // bound again.
        if (BasesServicesUtils.isServiceConnected(mContext, mServiceType)) {
            mCheckMark.setVisibility(View.VISIBLE);
        } else {
            mCheckMark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        // This layout must contain iv_service_connected_check, otherwise onPostBindView
        // dereferences a null view.
        return R.layout.drawer_item_custom_service_layout;
    }
}
