/*
 * Facebook login, used both to connect Facebook as a service and, through an optional external
 * callback, to log in with a Facebook account. authenticateService starts the login and registers
 * a callback on mCallbackManager; results arrive only when the host forwards its activity results
 * through onActivityResult. Each result goes first to the external callback, if one is set, and
 * then to the shared success or failure flow. doGraphRequest separately fetches id, name and email
 * for a finished login.
 */
package com.obrono.intelli.entities.ServicesSDK;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obrono.intelli.base.BaseFragmentActivity;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookUtil extends BasesServicesUtils {

    /**
     * Optional. When set, it is told of every success, cancel and error before this class acts on
     * them.
     */
    private FacebookCallback<LoginResult> mOnFacebookRegisterCallBack = null;
    private String[] facebookPermissions = new String[]{"public_profile", "user_photos", "user_videos"};
    /**
     * When false, a successful login is only forwarded to the external callback and no token is
     * submitted to the server.
     */
    private boolean callServicesAPI = true;
    private CallbackManager mCallbackManager;

    public FacebookUtil(BaseFragmentActivity activity) {
        super(activity, ServiceType.Facebook);
        mCallbackManager = CallbackManager.Factory.create();
    }

    public void setLoginCallback(FacebookCallback<LoginResult> facebookCallback){
        mOnFacebookRegisterCallBack = facebookCallback;
    }

    public void callServicesAPI(boolean callServicesAPI) {
        this.callServicesAPI = callServicesAPI;
    }

    /**
     * Replaces the permission list with profile and email rather than adding to it; it must be
     * called before authenticateService to take effect.
     */
    public void addLoginPermission(){
        facebookPermissions = new String[]{"public_profile", "email"};
    }


    /**
     * The id and name are required: a missing one throws from getString and reports OnLoginFailed.
     * A missing email becomes an empty string through optString. Errors while building the request
     * also report failure.
     */
    public void doGraphRequest(LoginResult loginResult, final FacebookLoginListener mListener) {
        try {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject me, GraphResponse response) {
                    try {
                        String facebookId = me.getString("id");
                        String userName = me.getString("name");
                        String userEmail = me.optString("email");

                        mListener.OnLoginSuccess(facebookId, userEmail, userName);
                    } catch (Exception eJson) {
                        mListener.OnLoginFailed();
                    }
                }
            });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            request.executeAsync();

        } catch (Exception eFB) {
            mListener.OnLoginFailed();
        }
    }

    @Override
    protected void authenticateService() {
        // Login starts before the callback is registered; this works because the result is
        // delivered only later, through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(facebookPermissions));
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (mOnFacebookRegisterCallBack != null)
                    mOnFacebookRegisterCallBack.onSuccess(loginResult);
                // The token and the Facebook user id are the two values submitted to the server.
                if (callServicesAPI)
                    onAuthenticationSuccess(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                if (mOnFacebookRegisterCallBack != null)
                    mOnFacebookRegisterCallBack.onCancel();
                onAuthenticationFailed();
            }

            @Override
            public void onError(FacebookException e) {
                if (mOnFacebookRegisterCallBack != null)
                    mOnFacebookRegisterCallBack.onError(e);
                // an authorization error with a still valid token is not treated as a failure
                if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    return;
                }
                onAuthenticationFailed();
            }
        });
    }

    /**
     * Returns whether the callback manager handled the result; without this forwarding, none of
     * the login callbacks fire.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface FacebookLoginListener {
        void OnLoginSuccess(String FacebookID, String email, String userName);
        void OnLoginFailed();
    }
}
