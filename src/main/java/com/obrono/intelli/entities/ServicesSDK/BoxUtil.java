/*
 * Box connection. The constructor copies the Box client id, client secret and redirect URL from
 * string resources into the SDK's static BoxConfig fields. authenticateService starts a Box
 * session login, and its listener routes the outcome into the shared success or failure flow.
 */
package com.obrono.intelli.entities.ServicesSDK;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;

public class BoxUtil extends  BasesServicesUtils{

    public BoxUtil(BaseFragmentActivity activity) {
        super(activity, ServiceType.Box);

        // BoxConfig fields are static and must be set before a BoxSession authenticates, so they
        // are set in the constructor rather than at login.
        BoxConfig.CLIENT_ID = mActivity.getString(R.string.box_Client_ID);
        BoxConfig.CLIENT_SECRET = mActivity.getString(R.string.box_Secret_Key);
        BoxConfig.REDIRECT_URL = mActivity.getString(R.string.box_Redirect_URL);
    }



    @Override
    protected void authenticateService() {

        BoxSession session = new BoxSession(mActivity);

        session.setSessionAuthListener(new BoxAuthentication.AuthListener() {
            @Override
            public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {

            }

            @Override
            public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {

                // Box supplies two tokens, submitted in this order: access, then refresh.
                onAuthenticationSuccess(info.accessToken(),info.refreshToken());
            }

            @Override
            public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {

                onAuthenticationFailed();
            }

            // Logout and token refresh events do not affect the connected state.
            @Override
            public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
            }
        });
        session.authenticate();
    }
}
