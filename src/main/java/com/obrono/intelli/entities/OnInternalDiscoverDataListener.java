/*
 * Callback for loading discover listings. It decides whether a server response should be handled,
 * and signals listing start, navigation updates and failures. Each call carries the path and
 * whether the load is a refresh.
 */
package com.obrono.intelli.entities;

import com.myapp.base.server_requests.ServerResponse;

public interface OnInternalDiscoverDataListener {
    boolean shouldHandleResponse(ServerResponse serverResponse);
    void onListingStart(boolean isRefresh, String path);
    void onNavigationUpdate(String path, boolean isRefresh);
    void onListingFailed(ServerResponse serverResponse, boolean isRefresh, String path);
}
