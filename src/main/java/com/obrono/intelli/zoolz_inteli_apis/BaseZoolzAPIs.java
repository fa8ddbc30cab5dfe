/*
 * Builds and sends authenticated requests to a single service endpoint and reacts to the outcome.
 * A subclass passes an action name to the constructor, fills the ordered header map and an XML
 * body, JSON body, upload entity or download entity, then calls sendRequest. sendRequest picks a
 * RequestManager method from the request type, the sync flag and which body is present. Every
 * reply comes back through the private mListener, which first runs the subclass hooks. For
 * failures it also runs the shared server-error handling, which may change stored account or user
 * status, clear app data and broadcast a restart, before the reply reaches the caller's listener.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.PendingRequestObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MultiTenantInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;
import com.myapp.base.utils.MySharedPreferences;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseZoolzAPIs {

    /**
     * Path appended to the configured server address by getUrl when no "server_url" preference
     * overrides it.
     */
    public static final String BASE_URL = "/services/IntelligentService.ashx";
    protected final MySharedPreferences mySharedPreferences;
    public PlanInfoUtil mPlanInfoUtil;
    public static final String RestartAppBroadCastIntent = "RestartAppIntent";

    protected BaseParser parserManager;
    protected G9Log mG9Log;

    private String xmlBody = "";
    private String jsonBody = null;

    /**
     * Insertion order is kept, so headers go out in the order they were added; putting an existing
     * key replaces its value but keeps its first position.
     */
    protected LinkedHashMap<String, String> headers;
    private RequestManager.SendResponseBroadcast sendResponseBroadcast = RequestManager.SendResponseBroadcast.FALSE;
    private RequestManager mRequestManager;

    protected ResponseListener listener;
    protected RequestTypes apiRequestType = RequestTypes.POST;
    /**
     * Passed unchanged to every RequestManager call; defaults to 80000.
     */
    protected int RequestTimeout = 80000;
    /**
     * Selects between the synchronous and asynchronous RequestManager methods in both sendRequest
     * and cancelRequests, so it should not change between sending and cancelling.
     */
    protected boolean mIsSyncHttp = false;

    protected final Context mcContext;
    protected UserInfoUtil mUserInfo;
    protected MachineInfoUtil mMachineInfo;
    protected AccountInfoUtil mAccountInfo;
    protected ResellerInfoUtil mResellerInfoUtil;
    protected MultiTenantInfoUtil mMultiTenantInfoUtil;
    /**
     * Machine GUID captured when the request is built (and again in resetHeaders);
     * handlerServerErrors compares it with the current GUID so machine-level errors for an older
     * GUID are ignored.
     */
    protected String mRequestingForGUIDof;

    /**
     * Only used by a synchronous POST whose XML body is empty; it is cast to
     * UploadChunkBytesEntity there, so any other HttpEntity type fails with ClassCastException.
     */
    protected HttpEntity entity = null;
    /**
     * Used by GET only when the header map is empty, which means the subclass passed an empty
     * Action and added no headers.
     */
    protected DownloadEntity downloadEntity = null;
    private String tag = null;

    protected void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    protected void setDownloadEntity(DownloadEntity entity) {
        this.downloadEntity = entity;
    }

    /**
     * The Action header is added only for a non-empty Action, which is what later lets a GET with
     * no headers take the file-download path. The session helpers all read from the same Context,
     * and the machine GUID is snapshotted here for handlerServerErrors.
     */
    protected BaseZoolzAPIs(Context context, final String Action, RequestManager.SendResponseBroadcast sendResponseBroadcast) {

        this.mcContext = context;
        this.mG9Log = G9Log.getInstance(context, this.getClass());

        this.mRequestManager = RequestManager.getInstance(context, mG9Log);
        this.mySharedPreferences = MySharedPreferences.getInstance(context);
        this.parserManager = new BaseParser();
        this.headers = new LinkedHashMap<>();
        if (!AppUtil.isNullOrEmpty(Action))
            this.headers.put("Action", Action);

        this.sendResponseBroadcast = sendResponseBroadcast;
        this.mUserInfo = new UserInfoUtil(context);
        this.mMachineInfo = new MachineInfoUtil(context);
        this.mAccountInfo = new AccountInfoUtil(context);
        this.mPlanInfoUtil = new PlanInfoUtil(context);
        this.mResellerInfoUtil = new ResellerInfoUtil(context);
        this.mMultiTenantInfoUtil = new MultiTenantInfoUtil(context);
        this.mRequestingForGUIDof = mMachineInfo.getMchGUID();

    }

    /**
     * Must be called before sendRequest; nothing here switches back to the asynchronous client.
     */
    public void useSyncHTTPClient() {
        this.mIsSyncHttp = true;
    }

    /**
     * Computes one 32-bit file-time stamp and uses that same string both as input to password
     * encryption and as the TimeStamp header, so the two always agree within one request. Calling
     * it again regenerates the stamp and overwrites the earlier values in place.
     */
    protected void addDefaultHeaders() {
        String usrTimeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        headers.put("Email", mUserInfo.getUsrEmail());
        headers.put("Password", mUserInfo.sGetEncryptedPassword(mUserInfo.getUsrEmail(),
                mUserInfo.getUserPassword(), usrTimeStamp));
        headers.put("TimeStamp", usrTimeStamp);
        headers.put("CheckDeletedStatus", "true");
        headers.put("CheckUnConfirmed", "true");
        headers.put("DeviceOSType", "3");
    }

    /**
     * A null key is dropped silently; a null value is stored as is.
     */
    protected void addToHeaders(final String key, final String value) {
        if (key == null)
            return;

        headers.put(key, value);
    }

    /**
     * Copies entries in the given map's own order, skipping null keys; a null map adds nothing.
     */
    protected void addToHeaders(final LinkedHashMap<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null)
                    headers.put(entry.getKey(), entry.getValue());
            }
        }
    }

    protected String getHeader(final String key) {
        return headers.get(key);
    }

    public BaseZoolzAPIs setXmlBody(final String xmlBody) {
        this.xmlBody = xmlBody;
        return this;
    }

    /**
     * A null object yields the body "{}", so a JSON request is still sent instead of the XML body.
     * Serialisation holds the object's monitor so it cooperates with other code that locks the
     * same JSONObject; if it still fails with ConcurrentModificationException the body also falls
     * back to "{}".
     */
    public BaseZoolzAPIs setJsonBody(final JSONObject jsonBody) {
        if (jsonBody == null) {
            this.jsonBody = "{}";
            return this;
        }
        try {
            synchronized (jsonBody) {
                this.jsonBody = jsonBody.toString();
            }
        } catch (ConcurrentModificationException e) {
            this.jsonBody = "{}";
        }
        return this;
    }

    public String getJsonBody() {
        return this.jsonBody;
    }

    public BaseZoolzAPIs setListener(final ResponseListener listener) {
        this.listener = listener;
        return this;
    }

    public String getTag() {
        return this.tag;
    }

    public BaseZoolzAPIs setTag(String TAG) {
        this.tag = TAG;
        return this;
    }

    /**
     * Wraps the caller's listener. On success the subclass hook runs first; if it throws, the
     * response is marked GeneralError and delivered as a failure instead. Exceptions thrown by the
     * caller's own success callback are only printed, not turned into failures.
     */
    private ResponseListener mListener = new ResponseListener() {
        @Override
        public void onSuccessResponse(ServerResponse response) {
            try {
                response = handleSuccessResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                response.setState(ServerResponse.ResponseState.GeneralError);
                if (listener != null)
                    listener.onFailedResponse(response);
                return;
            }
            try {
                if (listener != null)
                    listener.onSuccessResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On failure the shared error handling runs before the subclass hook, so a subclass sees
        // statuses already updated; an exception anywhere in this path turns the response into
        // GeneralError.
        @Override
        public void onFailedResponse(ServerResponse response) {
            try {
                handlerServerErrors(response);
                response = handleFailedResponse(response);
                if (listener != null)
                    listener.onFailedResponse(response);
            } catch (Exception e) {
                response.setState(ServerResponse.ResponseState.GeneralError);
                if (listener != null)
                    listener.onFailedResponse(response);
            }
        }

        @Override
        public void onProgressResponse(long progress, long total, long speedInKilobytes) {
            if (listener != null)
                listener.onProgressResponse(progress, total, speedInKilobytes);
        }

    };

    // ----------------------------------------------------- Response handling

    protected ServerResponse handleSuccessResponse(final ServerResponse response) {

        // Default hook passes the response through unchanged; subclasses override it to update
        // local state, and whatever they return is what the caller's listener receives.
        return response;
    }

    protected ServerResponse handleFailedResponse(final ServerResponse response) {

        // Same pass-through for failures; it always runs after handlerServerErrors.
        return response;
    }


    /**
     * A non-empty stored "server_url" preference wins; otherwise the URL is the ServerURL resource
     * followed by BASE_URL. It is read on every send, so a changed preference applies to the next
     * request.
     */
    public static String getUrl(Context context) {
        String url = MySharedPreferences.getInstance(context).GetStringPreferences(
                "server_url", "");
        if (AppUtil.isNullOrEmpty(url)) {
            url = context.getString(R.string.ServerURL) + BASE_URL;
        }
        return url;
    }

    public void sendRequest() {

        // the password header is masked before logging
        LinkedHashMap<String, String> loggedHeaders = new LinkedHashMap<>(headers);
        // Masking is done on a copy, so the real headers map sent below still carries the
        // encrypted password.
        if (loggedHeaders.containsKey("Password"))
            loggedHeaders.put("Password", "***");
        mG9Log.Log("Tobin :: Header ", "Header:: " + loggedHeaders.toString());
        if (jsonBody == null)
            mG9Log.Log("Tobin :: JsonBody ", "JsonBody:: jsonBody is Empty");
        mG9Log.Log("Tobin :: xmlBody ", "xmlBody:: " + xmlBody);

        // Body precedence differs by mode: synchronous POST prefers an upload entity when the XML
        // body is empty, then JSON, then XML; asynchronous POST ignores the entity and sends JSON
        // when set, otherwise XML. Because xmlBody starts as "", a synchronous POST with an entity
        // takes the upload path even when a JSON body is also set.
        switch (apiRequestType) {
            case POST:
                if (mIsSyncHttp) {
                    if (AppUtil.isNullOrEmpty(xmlBody) && entity != null) {
                        mRequestManager.POST_SyncHTTPRequestWithBodyEntity(getUrl(mcContext), headers,
                                (UploadChunkBytesEntity) entity, sendResponseBroadcast, mListener, RequestTimeout, tag);
                    } else if (jsonBody != null)
                        mRequestManager.POST_SyncHTTPRequestWithJSONXML(getUrl(mcContext), headers,
                                jsonBody, sendResponseBroadcast, mListener, RequestTimeout, tag);
                    else
                        mRequestManager.POST_SyncHTTPRequestWithBodyXML(getUrl(mcContext), headers,
                                xmlBody, sendResponseBroadcast, mListener, RequestTimeout, tag);

                } else {
                    if (jsonBody != null)
                        mRequestManager.POST_RequestJSON(getUrl(mcContext), headers,
                                jsonBody, sendResponseBroadcast, mListener, RequestTimeout, tag);
                    else
                        mRequestManager.POST_Request(getUrl(mcContext), headers,
                                xmlBody, sendResponseBroadcast, mListener, RequestTimeout, tag);

                }
                break;
            // GET sends no body; it becomes a file download to the entity's destination URL and
            // file only when headers are empty and a download entity exists, otherwise it is a
            // normal GET to getUrl with the headers.
            case GET:
                if (mIsSyncHttp) {
                    if (AppUtil.isNullOrEmpty(headers) && downloadEntity != null)
                        mRequestManager.Download_File_SyncRequest(downloadEntity.getDestinationURL(),
                                downloadEntity.getFile(), sendResponseBroadcast, mListener, RequestTimeout, tag);
                    else
                        mRequestManager.GET_SyncRequest(
                                getUrl(mcContext), headers, sendResponseBroadcast, mListener, RequestTimeout, tag);
                } else {
                    if (AppUtil.isNullOrEmpty(headers) && downloadEntity != null)
                        mRequestManager.Download_File_Request(downloadEntity.getDestinationURL(),
                                downloadEntity.getFile(), sendResponseBroadcast, mListener, RequestTimeout, tag);
                    else
                        mRequestManager.GET_Request(getUrl(mcContext), headers,
                                sendResponseBroadcast, mListener, RequestTimeout, tag);
                }
                break;

            // PUT has no branch and lands here.
            default:
                throw new IllegalStateException(
                        "Request type was not set, you can set one the APIs constructrer (Reference: GetUserInfo_API)");
        }
    }

    /**
     * Cancels through whichever client family mIsSyncHttp selects; no tag is passed, so which
     * requests are cancelled is decided inside RequestManager.
     */
    protected void cancelRequests() {
        if (mIsSyncHttp)
            mRequestManager.cancelSyncRequest();
        else
            mRequestManager.cancelRequest();
    }

    /**
     * Replaces the whole header map, so default and subclass headers must be added again; unlike
     * the constructor, Action is stored even when null or empty. The machine GUID is
     * re-snapshotted for a reused object.
     */
    public void resetHeaders(String Action) {
        this.mRequestingForGUIDof = mMachineInfo.getMchGUID();
        headers = new LinkedHashMap<>();
        headers.put("Action", Action);
    }

    /**
     * Maps the server error code to side effects. Credential, deleted-user and blocked-IP codes
     * sign out and restart only when a user is logged in; 2002 acts only when the account is not
     * already expired and clears data only for non-Home plans; 2015 and 2012 apply only when the
     * GUID is unchanged since the request was built.
     */
    protected void handlerServerErrors(ServerResponse response) {
        // Example: a request built for machine A that returns 2015 after the device switched to
        // machine B leaves the stored status untouched.
        boolean isSameGUID = mRequestingForGUIDof.equals(mMachineInfo.getMchGUID());

        switch (response.getServerErrorCode()) {
            case 2006:
            case 2007:
            case 2034:
            case 2064:
                if (AppUtil.isLoggedInUser(mcContext)) {
                    mG9Log.Log(
                            "SignOut Requested by a Server Response due to invalid credentials");
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.INVALID_EMAIL);
                    mG9Log.Log("SignOut Completed, Restarting App");
                    new G9NotificationManager(mcContext)
                            .vShowNotification(Enumeration.NotificationType.CredintialsChanged);
                    sendRestartAppMessage(mcContext);

                }
                break;
            case 2002:
                // Checking the stored status first keeps repeated 2002 replies from showing the
                // notification and clearing data again.
                if (mAccountInfo.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED) {
                    new G9NotificationManager(mcContext).vShowNotification(
                            Enumeration.NotificationType.AccountExpired);
                    mAccountInfo.setAccountStatus(AccountStatus.ACCOUNT_EXPIRED);
                    if (mPlanInfoUtil.getPlanType() != Enumeration.AccountType.Home) {
                        AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.ACCOUNT_EXPIRED);
                        sendRestartAppMessage(mcContext);
                    }
                }
                break;

            case 2003:
                // Runs whether or not a user is logged in, and the restart broadcast is sent
                // before the notification.
                AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED);
                sendRestartAppMessage(mcContext);
                new G9NotificationManager(mcContext)
                        .vShowNotification(Enumeration.NotificationType.AccountSuspended);
                break;
            case 2055:
                if (AppUtil.isLoggedInUser(mcContext)) {

                    mG9Log.Log("SignOut Requested by a Server Response due to user deleted status");
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.DELETED_USER);
                    mG9Log.Log("SignOut Completed, Restarting App");
                    new G9NotificationManager(mcContext)
                            .vShowNotification(Enumeration.NotificationType.CredintialsChanged);
                    sendRestartAppMessage(mcContext);
                }
                break;
            case 2005:

                // When nobody is logged in the data is still cleared, but no status, notification
                // or restart follows.
                if (!AppUtil.isLoggedInUser(mcContext)) {
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.USER_SUSPENDED);
                    break;
                } else {
                    mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserSuspended);
                    new G9NotificationManager(mcContext).vShowNotification(
                            Enumeration.NotificationType.UserSuspended);
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.USER_SUSPENDED);
                    sendRestartAppMessage(mcContext);
                }
                break;
            case 2015:
                // The status is set even when already MACHINE_DELETED; only the notification is
                // skipped for repeats.
                if (!isSameGUID)
                    break;

                else if (mAccountInfo.getAccountStatus() != AccountStatus.MACHINE_DELETED) {
                    new G9NotificationManager(mcContext).vShowNotification(
                            Enumeration.NotificationType.MachineDeleted);
                }
                mAccountInfo.setAccountStatus(AccountStatus.MACHINE_DELETED);
                break;
            case 2012:
                // Same pattern as 2015: repeats set MACHINE_SUSPENDED again without a second
                // notification.
                if (!isSameGUID)
                    break;

                else if (mAccountInfo.getAccountStatus() != AccountStatus.MACHINE_SUSPENDED) {
                    new G9NotificationManager(mcContext).vShowNotification(
                            Enumeration.NotificationType.MachineSuspended);
                }
                mAccountInfo.setAccountStatus(AccountStatus.MACHINE_SUSPENDED);
                break;
            case 2013:
                SharedPrefUtil.setIsCurrentDeviceBackupActivated(mcContext,false);
                mG9Log.Log("Server responded with MachineGUIDNotSent");
                break;
            case 2004:
            case 2010:
            case 2011:
            case 2030:
            case 2032:
                // All five quota codes set the storage-full and quota-exceeded statuses, but only
                // 2010 and 2004 show the notification.
                mAccountInfo.setAccountStatus(AccountStatus.STORAGE_FULL);
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserQuotaExceeded);
                if (response.getServerErrorCode() == 2010
                        || response
                        .getServerErrorCode() == 2004) {
                    new G9NotificationManager(mcContext).vShowNotification(
                            Enumeration.NotificationType.QuotaExceeded);
                }
                break;
            case 2035:
            case 2051:
            case 2054:
                // no action for these codes
                break;
            case 2044:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserOCRQuotaExceeded);
                break;
            case 2031:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.UserColdQuotaExceeded);
                break;
            case 2072:
                mG9Log.Log("Received Error: BlockedIPAddress ");
                new G9NotificationManager(mcContext).vShowNotification(
                        Enumeration.NotificationType.BlockedIPAddress);
                if (AppUtil.isLoggedInUser(mcContext)) {
                    AppUtil.clearAppData(mcContext, mG9Log, Enumeration.ForceLogoutReason.BlockedIPAddress);
                    sendRestartAppMessage(mcContext);
                }
                break;
            case 2038:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.CountryNotSupportedError);
                break;
            case 2040:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.FreeUserNotSignup);
                break;
            case 2039:
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.FreeUserNotSubscribed);
                break;
            case 2049:
                mUserInfo.setUsrSearchOnly(true);
                break;
            default:
                // Reached by any code not listed above, so an unrelated failure resets a
                // previously stored account and user status to NOT_SET.
                mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
                mUserInfo.setUsrUserStatus(UserInfoUtil.UserStatus.NOT_SET);
                break;
        }
    }

    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    private void sendRestartAppMessage(Context context) {
        context.sendBroadcast(new Intent(RestartAppBroadCastIntent).setPackage(context.getPackageName()));
    }

    /**
     * Stores the current header map together with the serialised JSON through DataStorage; json
     * must not be null.
     */
    public void addToPendingRequests(Enumeration.PendingRequestType PendingRequestType, JSONObject json) {
        PendingRequestObject pro = new PendingRequestObject(PendingRequestType, headers, json.toString());
        DataStorage dataStorage = new DataStorage(mcContext);
        dataStorage.addPendingRequest(mcContext, pro);

    }

    /**
     * XML variant using the same header map; xmlBody must not be null.
     */
    public void addToPendingRequests(Enumeration.PendingRequestType PendingRequestType, String xmlBody) {

        PendingRequestObject pro = new PendingRequestObject(PendingRequestType, headers, xmlBody.toString());
        DataStorage dataStorage = new DataStorage(mcContext);
        dataStorage.addPendingRequest(mcContext, pro);
    }

    /**
     * sendRequest handles only POST and GET.
     */
    protected enum RequestTypes {
        POST, GET, PUT
    }

}
