/*
 * Callback for fetching download links. It signals when the fetch starts, then reports either the
 * server response together with the resulting discover objects, or the failing response.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

public interface GetDownloadListener {
    void onGetLinksStarted();

    void onGetLinksSuccess(ServerResponse serverResponse, ArrayList<G9DiscoverObject> g9ObjectsList);

    void onGetLinksFailed(ServerResponse serverResponse);
}
