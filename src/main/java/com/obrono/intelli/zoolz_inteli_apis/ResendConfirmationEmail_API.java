/*
 * Asks the server to resend the account confirmation email, as a POST request, with the email,
 * encrypted password and a timestamp in the headers.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

public class ResendConfirmationEmail_API extends BaseZoolzAPIs {

    String xmlBody = "";
    Context mContext;

    public ResendConfirmationEmail_API(Context context) {
        super(context, "ResendAuthenticationEmail", RequestManager.SendResponseBroadcast.FALSE);

        this.mContext = context;

        apiRequestType = RequestTypes.POST; //for post method
    }

    public ResendConfirmationEmail_API setHeaderParameters(String userName, String password) {
        // The timestamp is computed once and used both to encrypt the password and as the
        // TimeStamp header, so the two values match.
        String sFileTime = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        addToHeaders("Email", userName);
        addToHeaders("Password", mUserInfo.sGetEncryptedPassword(userName, password, sFileTime));
        addToHeaders("TimeStamp", sFileTime);
        addToHeaders("CheckDeletedStatus", "true");
        addToHeaders("CheckUnConfirmed", "true");
        addToHeaders("VersionProtocl", "3.0.9.8.10");

        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse sourceServerResponse) {

        // Both overrides pass the response straight to the base class handling.
        return super.handleSuccessResponse(sourceServerResponse);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse sourceServerResponse) {
        return super.handleFailedResponse(sourceServerResponse);
    }
}
