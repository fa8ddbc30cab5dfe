/*
 * Stand-in for Google's sign-in and saved credentials (com.google.android.gms:play-services-auth),
 * a sign-in service that is not rebuilt. Written from SmartLockUtility, the only caller, with only
 * the members it uses. The sign-in intent opens Google's own screen, which is not here: what that
 * screen hands back (the runner's `signin google`, or a test) returns to the activity as the result
 * that getSignInResultFromIntent reads. Saved credentials: the last one the app saved is kept, as
 * the phone's account store keeps it, and a request is answered from it.
 */
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class Auth {

    public static final Api<Api.ApiOptions.NoOptions> CREDENTIALS_API = api("Auth.CREDENTIALS_API");
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = api("Auth.GOOGLE_SIGN_IN_API");
    public static final Credentials CredentialsApi = new Credentials();
    public static final SignIn GoogleSignInApi = new SignIn();

    private Auth() {
    }

    private static <O extends Api.ApiOptions> Api<O> api(String name) {
        return new Api<>(name, new Api.AbstractClientBuilder<PlayServicesClient, O>() {
            @Override
            public PlayServicesClient buildClient(Context context, Looper looper, ClientSettings settings, O options,
                    GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                return new PlayServicesClient(context, looper, settings, callbacks, failed);
            }
        }, new Api.ClientKey<PlayServicesClient>());
    }

    /** The connection to Play services that the GoogleApiClient makes; none answers on this phone. */
    static final class PlayServicesClient extends GmsClient<IInterface> {
        PlayServicesClient(Context context, Looper looper, ClientSettings settings,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
            super(context, looper, 0, settings, callbacks, failed);
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.auth.service.START";
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.auth.api.internal.IAuthService";
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }

    /** Saved credentials: the last saved one, in the phone's account store. */
    public static final class Credentials {

        private static SharedPreferences store(GoogleApiClient client) {
            return client.getContext().getSharedPreferences("google-saved-credentials", Context.MODE_PRIVATE);
        }

        public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
            store(client).edit().putString("id", credential.getId()).putString("password", credential.getPassword())
                    .putString("name", credential.getName()).apply();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
            SharedPreferences saved = store(client);
            Credential credential = saved.contains("id") ? new Credential.Builder(saved.getString("id", null))
                    .setPassword(saved.getString("password", null)).setName(saved.getString("name", null)).build() : null;
            return PendingResults.immediatePendingResult(new CredentialRequestResult(credential == null
                    ? new Status(CommonStatusCodes.SIGN_IN_REQUIRED) : Status.RESULT_SUCCESS, credential));
        }

        public PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
            if (credential.getId().equals(store(client).getString("id", null))) store(client).edit().clear().apply();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** Google sign-in: Google's screen answers with the account's id, email and display name. */
    public static final class SignIn {

        public void signOut(GoogleApiClient client) {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) return null;
            String email = data.getStringExtra("email");
            return new GoogleSignInResult(email == null ? null
                    : new GoogleSignInAccount(data.getStringExtra("id"), email, data.getStringExtra("displayName")));
        }
    }
}
