/*
 * Dropbox connection. authenticateService opens the Dropbox OAuth2 flow, and the result is
 * collected later, when the host activity calls onResume, from the credential held by the Dropbox
 * Auth class.
 */
package com.obrono.intelli.entities.ServicesSDK;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;

import java.util.Collections;
import java.util.List;

public class DropboxUtil extends  BasesServicesUtils{

    public DropboxUtil(BaseFragmentActivity activity) {
        super(activity, ServiceType.DropBox);
    }


    @Override
    protected void authenticateService() {

        final String APP_KEY = mActivity.getString(R.string.dropbox_App_Key);

        DbxRequestConfig config = new DbxRequestConfig("DropboxSampleAndroid/1.0.0");

        List<String> scopes = Collections.singletonList("account_info.read");

        Auth.startOAuth2Authentication(mActivity,APP_KEY);


    }

    /**
     * Must be called from the host's onResume after login. A null credential, for example after
     * the user cancels, counts as a failure; on success the access token is sent with an empty
     * second token.
     */
    public void onResume() {
        // in case of the user presses the Cancel in the DropboxAPI Activity...
        if (Auth.getDbxCredential() == null){
            mActivity.vRemoveProgressDialog();
            onAuthenticationFailed();
        }
        else {
            String accessToken = Auth.getDbxCredential().getAccessToken();

            onAuthenticationSuccess(accessToken,"");

        }
    }
}
