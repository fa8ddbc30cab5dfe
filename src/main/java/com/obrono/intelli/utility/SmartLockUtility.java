/*
 * Wraps one GoogleApiClient, bound to the current BaseFragmentActivity, that serves three flows:
 * saving a login to the Smart Lock credential store, retrieving a stored login after a
 * confirmation dialog, and interactive Google sign-in. Callers get the shared instance from
 * getNewInstance and start a flow with a listener. The result comes back either from an
 * asynchronous ResultCallback or, when a system prompt is launched, through the host activity
 * forwarding its results to the static onActivityResult. Each flow's listener is held in a field
 * of the shared instance between the start of the flow and that forwarded result, so starting the
 * same flow again replaces it.
 */
package com.obrono.intelli.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.rey.material.app.DialogFragment;

import java.util.concurrent.atomic.AtomicBoolean;

public class SmartLockUtility implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    public static final String ACCOUNT_NAME_FACEBOOK = "Facebook";
    public static final String ACCOUNT_NAME_GOOGLE = "Google";
    /**
     * Not final: each constructor call overwrites it with the app_name string, and saveCredentials
     * uses it as the account name for email-and-password logins.
     */
    public static String ACCOUNT_NAME_SMARTLOCK = "";

    /**
     * Request codes passed to startActivityForResult or startResolutionForResult. The static
     * onActivityResult tells the three flows apart only by these values, so they must stay
     * distinct from any other request codes the host activity uses.
     */
    public static final int RC_SIGN_IN = 364;
    public static final int SMARTLOCK_REQUEST_RESOLUTION = 365;
    public static final int SMARTLOCK_SAVE_RESOLUTION = 789;


    //Google Login
    private GoogleApiClient mGoogleApiClient;
    private GoogleLoginListener mGoogleLoginListener;

    //Smart lock
    private static SmartLockUtility _SmartLockUtility;
    private SmartLockSaveLisnter mSaveCredentialsListener;
    private RequestCredentialsListener requestCredentialsListener;
    //Shared Fields
    private BaseFragmentActivity mActivity;


    /**
     * Always returns a fresh instance bound to the given activity. When one already exists, its
     * client first stops being auto-managed by the old activity and is disconnected. An activity
     * can auto-manage only one client with the default id, so without stopAutoManage, building the
     * new client for the same activity would fail.
     */
    public static SmartLockUtility getNewInstance(BaseFragmentActivity mActivity) {

        if (_SmartLockUtility == null)
            _SmartLockUtility = new SmartLockUtility(mActivity);
        else {
            _SmartLockUtility.mGoogleApiClient.stopAutoManage(_SmartLockUtility.mActivity);
            _SmartLockUtility.mGoogleApiClient.disconnect();
            _SmartLockUtility = null;
            _SmartLockUtility = new SmartLockUtility(mActivity);
        }

        return _SmartLockUtility;
    }

    private SmartLockUtility(BaseFragmentActivity mActivity) {
        this.mActivity = mActivity;
        // Set here rather than in a static initializer because reading a string resource needs the
        // activity as a Context.
        ACCOUNT_NAME_SMARTLOCK = mActivity.getString(R.string.app_name);
        buildAndConnectGoogleApiClient();
    }

/*************************************************************************************************************************************************
 ************************************************************** GENERAL ***************************************************************************
 *************************************************************************************************************************************************/

    private void buildAndConnectGoogleApiClient(){

        // Asks for the profile scope, email and basic profile so that a successful sign-in carries
        // the id, email and display name that handleSignInResult reads.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope(Scopes.PROFILE)).requestEmail().requestProfile().build();

        // enableAutoManage ties connect and disconnect to the activity's lifecycle, which is why
        // no explicit connect call appears; connection failures go to onConnectionFailed, whose
        // body is empty.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .enableAutoManage(mActivity,this).addApi(Auth.CREDENTIALS_API).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

/*************************************************************************************************************************************************
 ************************************************************** SMART LOCK ************************************************************************
 *************************************************************************************************************************************************/
    public enum SmartLockError {

        //Save lock errors
        Empty_Credentials("User name,password or account name are empty"),
        ERROR_SAVE_NOT_SUCCESS("save password not succeeded"),
        START_RESOLUTION_FAILED("Can\'t start resolution dialog"),

        //Retrieve request errors
        ERROR_USER_CANCELED("User canceled login using smart lock"),
        GENERAL_EXCEPTION("General exception");


        /**
         * Fixed English text attached to each constant and returned by getResMessage; listeners
         * receive the constant itself.
         */
        private String resMessage;

        SmartLockError(String resMessage) {
            this.resMessage = resMessage;
        }

        public String getResMessage() {
            return resMessage;
        }
    }

    public interface SmartLockSaveLisnter{

        public void OnSavePasswordSuccess();
        public void OnSavePasswordFailed(SmartLockError error);
    }

    public interface RequestCredentialsListener{

        public void OnCredentialsRetrieveSuccess(Credential credential);
        public void OnCredentialsRetrieveFailed(SmartLockError error);
    }

    public interface DeleteCredentialsListener{

        public void OnDeleteSuccess();
    }


    /**
     * Maps the login type to an account name: Facebook, Google, or the app name for
     * email-and-password, while any other type leaves it empty. It rejects empty input
     * synchronously and then saves asynchronously. The outcome reaches mListener from the callback
     * or, when the user is prompted, from onActivityResult through the stored
     * mSaveCredentialsListener.
     */
    public void saveCredentials(Enumeration.LoginType loginType,String username,String password,SmartLockSaveLisnter mListener){

        // Stored so that the static onActivityResult can report the outcome of the save prompt
        // started below.
        mSaveCredentialsListener = mListener;

        mActivity.vShowProgressDialog(mActivity.getString(R.string.saving_accounts),false);

        try{

            String accountName = "";

            if(loginType== Enumeration.LoginType.Facebook)
                accountName = ACCOUNT_NAME_FACEBOOK;

            if(loginType== Enumeration.LoginType.Google)
                accountName = ACCOUNT_NAME_GOOGLE;

            if(loginType== Enumeration.LoginType.EmailAndPassword)
                accountName = ACCOUNT_NAME_SMARTLOCK;


            // Runs before any API call. For example, a Google login with an empty password fails
            // here with Empty_Credentials and nothing is sent to the store.
            if(AppUtil.isNullOrEmpty(accountName) || AppUtil.isNullOrEmpty(username) || AppUtil.isNullOrEmpty(password)){

                mListener.OnSavePasswordFailed(SmartLockError.Empty_Credentials);
                return;
            }

            // The login type survives only as the credential's display name; no account type is
            // set, so this is stored as a password credential.
            final Credential credential =
                    new Credential.Builder(username)
                            .setPassword(password)
                            .setName(accountName)
                            .build();

            // Save the credential to the credential store
            Auth.CredentialsApi.save(mGoogleApiClient, credential).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(Status status) {

                    // Any exception thrown while handling the status, including one thrown by the
                    // listener, is reported as ERROR_SAVE_NOT_SUCCESS.
                    try{
                        if (status.isSuccess()) {

                            // Credential saved
                            mListener.OnSavePasswordSuccess();
                        } else {

                            // Try to resolve the save request. This will prompt the user if
                            // the credential is new.
                            if (status.hasResolution()) {

                                // Removed before the prompt launches because the prompt covers the
                                // activity; the outcome then arrives in onActivityResult under
                                // SMARTLOCK_SAVE_RESOLUTION.
                                mActivity.vRemoveProgressDialog();
                                try {

                                    status.startResolutionForResult(mActivity, SMARTLOCK_SAVE_RESOLUTION);
                                } catch (IntentSender.SendIntentException e) {

                                    // Could not resolve the request
                                    Log.d("onUnresolvableFailure", e.getMessage());
                                    mListener.OnSavePasswordFailed(SmartLockError.START_RESOLUTION_FAILED);

                                }
                            } else {
                                // Request has no resolution
                                Log.d("onUnresolvableFailure", "Save Failed:" + status);
                                mListener.OnSavePasswordFailed(SmartLockError.ERROR_SAVE_NOT_SUCCESS);
                            }
                        }
                    }catch(Exception e){

                        Log.d("onUnresolvableFailure", "Save Failed:" + status);
                        mListener.OnSavePasswordFailed(SmartLockError.ERROR_SAVE_NOT_SUCCESS);
                    }

                }
            });

        }catch(Exception e){
            // Catches synchronous failures, such as building the credential or calling the API,
            // that happen before any callback is registered.
            mListener.OnSavePasswordFailed(SmartLockError.GENERAL_EXCEPTION);
        }
    }

    /**
     * Asks the credential store for a saved login and races the asynchronous answer against a
     * 5-second watchdog thread. Only one of the two paths acts: each first flips
     * retrievingCredentials from true to false, and the loser returns. A single match is confirmed
     * in showSingleAccountDialog, several matches go to the system picker through
     * showMultipleAccountDialog, and any other status fails with GENERAL_EXCEPTION.
     */
    public void requestCredentials(RequestCredentialsListener requestCredentialsListener){


        this.requestCredentialsListener = requestCredentialsListener;
        mActivity.vShowProgressDialog(mActivity.getString(R.string.checking_accounts),false);

        try{
            // Shared by the result callback and the watchdog thread; true means no answer has been
            // reported yet.
            final AtomicBoolean retrievingCredentials = new AtomicBoolean(true);
            // Accepts stored passwords as well as credentials tied to the Facebook or Google
            // identity providers.
            CredentialRequest mCredentialRequest = new CredentialRequest.Builder().setPasswordLoginSupported(true).setAccountTypes("https://www.facebook.com", "https://accounts.google.com")
                    .build();

            Auth.CredentialsApi.request(mGoogleApiClient, mCredentialRequest).setResultCallback(
                    new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(CredentialRequestResult credentialRequestResult) {

                            try {
                                    // If the watchdog has already timed out and reported failure,
                                    // a late result is dropped here.
                                    if (!retrievingCredentials.compareAndSet(true, false))
                                        return;
                                    mActivity.vRemoveProgressDialog();
                                    Status mStatus = credentialRequestResult.getStatus();
                                    Credential credential = credentialRequestResult.getCredential();

                                    if (mStatus.isSuccess()) {

                                        showSingleAccountDialog(credential);
                                    } else if (mStatus.getStatusCode()
                                            == CommonStatusCodes.RESOLUTION_REQUIRED) {

                                        // The credential the user picks is delivered later through
                                        // onActivityResult with SMARTLOCK_REQUEST_RESOLUTION.
                                        showMultipleAccountDialog(mStatus,SMARTLOCK_REQUEST_RESOLUTION);
                                    }
                                    else {
                                        // Every other status code, whatever its cause, is reported
                                        // as GENERAL_EXCEPTION.
                                        SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
                                    }

                            } catch (Exception e) {
                                SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
                            }

                        }
                    });

            // Give up if the request takes too long


                   new Thread(new Runnable() {
                public void run() {

                    // Polls in 100 ms steps. The loop leaves early once the flag is cleared;
                    // otherwise it stops after 50 steps, when timeToWait reaches 5000. Example: a
                    // result arriving at about 320 ms ends the loop at the check with timeToWait
                    // 400, which is below the limit, so nothing is posted.
                    long timeToWait = 0L;
                    do {
                        try {

                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                            // An interrupted sleep is only printed and still counts as a full 100
                            // ms step.
                            e.printStackTrace();
                        }
                                timeToWait += 100L;
                    } while (retrievingCredentials.get() && (timeToWait < 5000L));

                            // Reaching 5000 means the limit passed; the request is treated as timed
                            // out only if the flag is still set when the UI thread checks it.
                            if(timeToWait >= 5000L)
                            {
                                // Posted to the UI thread because the progress dialog and the
                                // listener are used there.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (!retrievingCredentials.compareAndSet(true, false))
                                            return;
                                        mActivity.vRemoveProgressDialog();
                                        // After a timeout, the client is disconnected and no
                                        // longer follows the activity lifecycle until
                                        // getNewInstance builds a new one.
                                        mGoogleApiClient.disconnect();
                                        mGoogleApiClient.stopAutoManage(mActivity);

                                        SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
                                    }
                                });
                            }


                }
            }).start();
        }
        catch(Exception e){

            // Reached on a synchronous failure while the request is being set up, so the dialog is
            // removed here rather than by either asynchronous path.
            mActivity.vRemoveProgressDialog();
            this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
        }
    }

    /**
     * Builds a credential from the username and password alone and asks the store to delete it.
     * mListener.OnDeleteSuccess is called on every path, whatever the returned status and even
     * when the call throws, so it signals only that the attempt finished.
     */
    public void deleteCredentialsFromSmartLock(String username, String password,final DeleteCredentialsListener mListener){

        try{
            final Credential credential =
                    new Credential.Builder(username)
                            .setPassword(password)
                            .build();

            // Delete the credential from the credential store
            Auth.CredentialsApi.delete(mGoogleApiClient,credential).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {

                    mListener.OnDeleteSuccess();
                }
            });
        }
        catch(Exception e){

            mListener.OnDeleteSuccess();
        }
    }

    /**
     * Asks the user to confirm the one matched credential, showing its id and the app name. Yes
     * hands the credential to the stored requestCredentialsListener; Cancel reports
     * ERROR_USER_CANCELED.
     */
    private void showSingleAccountDialog(final Credential credential){

        mActivity.ShowDialog(mActivity.getString(R.string.account_detected),mActivity.getString(R.string.account_detected_description,credential.getId(), AppResUtil.getAppName(mActivity)),mActivity.getString(R.string.general_yes),mActivity.getString(R.string.general_Cancel)
                ,new onDialogListener() {

                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment){

                        super.onPositiveClickListener(dialogFragment);
                        dialogFragment.dismiss();
                        SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveSuccess(credential);
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialogFragment){

                        super.onNegativeClickListener(dialogFragment);
                        dialogFragment.dismiss();
                        SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.ERROR_USER_CANCELED);

                    }

                },false);
    }

    /**
     * The description is formatted with only the app name. Yes opens the system picker under
     * REQUEST, whose answer arrives in onActivityResult; Cancel reports ERROR_USER_CANCELED
     * without launching it.
     */
    private void showMultipleAccountDialog(final Status aStatus,final int REQUEST){

        mActivity.ShowDialog(mActivity.getString(R.string.account_detected),String.format(mActivity.getString(R.string.multi_account_detected_description), AppResUtil.getAppName(mActivity)),mActivity.getString(R.string.general_yes),mActivity.getString(R.string.general_Cancel),new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);
                dialog.dismiss();
                // More than one account is stored in SmartLock. The user will be
                // prompted to pick one of the stored accounts which will then be
                // returned to onActivityResult().
                try {
                    aStatus.startResolutionForResult(mActivity, REQUEST);
                }
                catch (IntentSender.SendIntentException e) {
                    // If the picker cannot be launched, no activity result will come, so the
                    // failure is reported here instead.
                    Log.e("resolveResult", "STATUS: Failed to send resolution.", e);
                    SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.GENERAL_EXCEPTION);
                }
            }

            @Override
            public void onNegativeClickListener(DialogFragment dialog) {
                super.onNegativeClickListener(dialog);
                dialog.dismiss();

                SmartLockUtility.this.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.ERROR_USER_CANCELED);
            }
        },false);

    }


/*************************************************************************************************************************************************
 ************************************************************** GOOGLE ****************************************************************************
 *************************************************************************************************************************************************/



    public interface GoogleLoginListener{

        public void OnLoginSuccess(String id,String email,String name);

        public void OnLoginFailed();

    }


    /**
     * Starts interactive Google sign-in. The result returns through the host activity to
     * onActivityResult under RC_SIGN_IN, and from there to handleSignInResult. signOut runs first
     * so the previously signed-in account is not reused without the account chooser appearing.
     */
    public void doGoogleLogin(GoogleLoginListener mGoogleLoginListener){

        this.mGoogleLoginListener = mGoogleLoginListener;
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    /**
     * On success, reports the id, email and display name. Any unsuccessful result, including a
     * cancelled sign-in, becomes OnLoginFailed with no detail.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            mGoogleLoginListener.OnLoginSuccess(acct.getId(),acct.getEmail(),acct.getDisplayName());
            return;
        }

        mGoogleLoginListener.OnLoginFailed();

    }


    /**
     * The connection callbacks have empty bodies; each flow calls the API directly and depends on
     * auto-management having connected the client.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The host activity must call this with its own onActivityResult arguments. It dispatches by
     * request code to the shared instance, so it assumes getNewInstance has run and that the
     * matching flow has stored its listener.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){

        if (requestCode == SMARTLOCK_SAVE_RESOLUTION) {

            // resultCode is not examined here: any return from the save prompt is passed to
            // OnSavePasswordSuccess.
            _SmartLockUtility.mSaveCredentialsListener.OnSavePasswordSuccess();
            return;
        }

        if (requestCode == SMARTLOCK_REQUEST_RESOLUTION) {

            // A picked credential needs RESULT_OK and a non-null Intent. Backing out of the
            // picker, or a missing Intent, is reported as ERROR_USER_CANCELED.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                _SmartLockUtility.requestCredentialsListener.OnCredentialsRetrieveSuccess(credential);

            }
             else {

                _SmartLockUtility.requestCredentialsListener.OnCredentialsRetrieveFailed(SmartLockError.ERROR_USER_CANCELED);

            }
        }

        if(requestCode==RC_SIGN_IN){

            // A null result is reported as a plain login failure.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if(result!=null) {

                _SmartLockUtility.handleSignInResult(result);
            }
            else
                _SmartLockUtility.mGoogleLoginListener.OnLoginFailed();
        }
    }
}
