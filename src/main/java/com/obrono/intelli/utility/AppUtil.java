/*
 * Static helpers shared across the app: server requests for user info and push tokens, file
 * hashing, and size and time formatting. They also cover storage reads, writes and deletes,
 * building restore and discover list items, dialogs and snackbars, ad and purchase eligibility,
 * and trimming the favorites cache. The only mutable static state is the week-day array, cached on
 * first use. Storage helpers follow one rule: a path starting with the first entry of
 * DataStorage.getStoragePaths is handled with java.io, and any other path is resolved to a
 * DocumentFile under the tree Uri saved in SharedPrefUtil. Server paths of the form
 * volume/category/rest, with volume 1 or 2, are turned into file types, permissions, display
 * names, icons and local paths by several methods, which must agree on the same category codes
 * (10, 20, 30, 80 and so on).
 */
package com.obrono.intelli.utility;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.MainActivity;
import com.obrono.intelli.activities.StoreActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.RestoreObjects.CalendarsRB;
import com.obrono.intelli.entities.RestoreObjects.CallLogsRB;
import com.obrono.intelli.entities.RestoreObjects.ContactsRB;
import com.obrono.intelli.entities.RestoreObjects.FileRB;
import com.obrono.intelli.entities.RestoreObjects.FolderRB;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MessagesRB;
import com.obrono.intelli.entities.RestoreObjects.MusicRB;
import com.obrono.intelli.entities.RestoreObjects.PhotoRB;
import com.obrono.intelli.entities.RestoreObjects.VideoRB;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.entities.Wrapper;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.AccountType;
import com.obrono.intelli.enumerations.Enumeration.Connection;
import com.obrono.intelli.enumerations.Enumeration.DownloadStatus;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.NotificationType;
import com.obrono.intelli.enumerations.Enumeration.ResellerType;
import com.obrono.intelli.enumerations.Enumeration.UserRegistrationStatus;
import com.obrono.intelli.listeners.updateAutoDeleteText;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.managers.FacesActionManager;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.BackupSchedulerService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.PermissionUtil.GPermissions;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MultiTenantInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.BaseZoolzAPIs;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelli.zoolz_inteli_apis.GetUserInfo_API;
import com.obrono.intelli.zoolz_inteli_apis.InsertAudit_API;
import com.obrono.intelli.zoolz_inteli_apis.UpdatePushDeviceID_API;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.utils.MySharedPreferences;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Stack;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.android.billingclient.api.BillingClient;

public class AppUtil {
    /**
     * Filled from the week_days string array on the first getWeekDays call and never reset, so a
     * later locale change in the same process still returns the first array loaded.
     */
    private static String[] weekDays;

    // Build flavor this code was compiled for
    private static final String APP_FLAVOR = "ZoolzIntelligent";

    /**
     * Returns the first direct child of the toolbar that is a TextView, without searching nested
     * layouts. It returns null when there is no such child, or when any exception is thrown, which
     * includes a null toolbar.
     */
    public static TextView getToolbarTitle(Toolbar toolbar) {
        try {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);

                if (child instanceof TextView) {
                    return (TextView) child;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param fragment         we passed BaseFragment here to use Base functions
     * @param position         position of face item in list
     * @param aiFace           the face to rename
     * @param responseListener notified when the rename request finishes
     */
    public static void showEditNameDialog(final BaseFragment fragment, final int position, final AiFace aiFace, final ResponseListener responseListener) {

        // Drops typed input whose source text is contained in "<>", so typing "<" or ">" inserts
        // nothing. Text such as "a<b" passes, because "<>" does not contain it; returning null
        // keeps the source unchanged.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && ("<>").contains("" + source)) {
                    return "";
                }
                return null;
            }
        };
        // Created once per dialog and captured by the positive handler, which uses it for the
        // rename request.
        FacesActionManager facesActionManager = new FacesActionManager(fragment.getContext());

        // All behaviour lives in the listener: onBuildDoneListener fills the dialog_faces_editname
        // layout, the positive handler validates and sends the rename, and the negative handler
        // just dismisses.
        fragment.ShowDialog(fragment.getString(R.string.faces_editname_setname), fragment.getString(R.string.general_Cancel), new onDialogListener() {
            @Override
            public void onPositiveClickListener(final DialogFragment fragment1) {
                super.onPositiveClickListener(fragment1);

                // The dialog fragment may already be removing or have lost its dialog, for example
                // after a dismiss, and looking up the EditText would then fail, so the click is
                // ignored.
                if (fragment1 != null && !fragment1.isRemoving() && fragment1.getDialog() != null) {
                    final EditText name = (EditText) fragment1.getDialog().findViewById(R.id.et_face_edit_rename);

                    // isNullOrEmpty trims, so a name of only spaces is rejected with a toast and
                    // the dialog stays open for another try.
                    if (isNullOrEmpty(name.getText().toString())) {
                        fragment.showToast(fragment.getString(R.string.faces_editname_insertname));
                    } else {
                        // An unchanged name closes the dialog without any server call. The
                        // comparison is exact and case-sensitive, so "Ann " and "ann" both count
                        // as changes to "Ann".
                        if (aiFace.getFaceName().equals(name.getText().toString())) {
                            fragment1.dismiss();

                        } else {
                            // The progress dialog stays up until one of the two rename callbacks
                            // removes it.
                            fragment.vShowProgressDialog(fragment.getString(R.string.general_please_wait), false);
                            facesActionManager.renameFace(aiFace, name.getText().toString(), new ResponseListener() {
                                @Override
                                public void onSuccessResponse(ServerResponse response) {
                                    fragment.vRemoveProgressDialog();
                                    fragment1.dismiss();
                                    // The caller's response carries the new name, read from the
                                    // EditText at the moment the server answers, in place of
                                    // whatever data the rename request returned.
                                    response.setData(name.getText().toString());
                                    responseListener.onSuccessResponse(response);
                                }

                                @Override
                                public void onFailedResponse(ServerResponse response) {
                                    // Success and failure both remove the progress dialog and
                                    // dismiss the rename dialog, so the user is never left with a
                                    // stuck overlay; only the forwarded callback differs.
                                    super.onFailedResponse(response);
                                    fragment.vRemoveProgressDialog();
                                    fragment1.dismiss();
                                    responseListener.onFailedResponse(response);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onNegativeClickListener(DialogFragment fragment1) {
                super.onNegativeClickListener(fragment1);
                fragment1.dismiss();
            }

            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);
                // Runs once the dialog views exist: it loads the face thumbnail, installs the
                // angle-bracket filter, pre-fills the current name and asks for the soft keyboard.
                CircleImageView im_person_face = (CircleImageView) dialog.findViewById(R.id.img_face_edit);
                ImageLoadingUtility.getLoaderInstance(fragment.getContext())
                        .displayImage(aiFace.getFaceThumbPath(), im_person_face);

                final EditText name = (EditText) dialog.findViewById(R.id.et_face_edit_rename);
                name.setFilters(new InputFilter[]{filter});

                name.setText(aiFace.getFaceName());
                // Places the cursor after the last character of the pre-filled name, so the user
                // can keep typing or delete from the end.
                name.setSelection(aiFace.getFaceName().length());

                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Treats the IME search or done action, or an Enter key-down, as pressing
                        // the positive button.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                                || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            // The editor listener has no reference to the DialogFragment, so it
                            // fetches the current one from the hosting activity, which must be a
                            // BaseFragmentActivity, and reruns the positive handler with it.
                            DialogFragment fragment2 = ((BaseFragmentActivity) fragment.getActivity()).getDialogFragment();
                            onPositiveClickListener(fragment2);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }, true, R.layout.dialog_faces_editname);
    }

    /**
     * Sends the current push token to the server. It does nothing without connectivity, then waits
     * one second on the main thread, makes sure the default FirebaseApp exists, and requests the
     * token asynchronously. Only a non-empty token is sent; the server result is logged and not
     * reported back to the caller.
     */
    public static void updatePushDeviceID(final Context context, final boolean isSync) {
        if (!isInternetConnectionsAvailble(context)) return;

        // Bound to the main looper, so the delayed work always runs on the main thread whatever
        // thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // Try to get Firebase instance to check if it's initialized
                    FirebaseApp firebaseApp = null;
                    // FirebaseApp.getInstance throws IllegalStateException when the default app
                    // has not been initialized, so that exception is the signal to initialize it
                    // here with the given context.
                    try {
                        firebaseApp = FirebaseApp.getInstance();
                        Log.d("Firebase", "Firebase instance found");
                    } catch (IllegalStateException e) {
                        // FirebaseApp is not initialized, try to initialize it
                        Log.d("Firebase", "Initializing Firebase in updatePushDeviceID");
                        try {
                            firebaseApp = FirebaseApp.initializeApp(context);
                            Log.d("Firebase", "Firebase initialized successfully in updatePushDeviceID");
                        } catch (Exception ex) {
                            Log.e("Firebase", "Failed to initialize Firebase: " + ex.getMessage(), ex);
                            return; // Exit if initialization fails
                        }
                    }

                    // Guards the case where initializeApp returns null, for example when no usable
                    // configuration is found, so no token request is made.
                    if (firebaseApp == null) {
                        Log.e("Firebase", "Failed to initialize Firebase, skipping push device ID update");
                        return;
                    }

                    // Firebase is available, proceed with getting the token
                    FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // A failed task, a null token or an empty token skips the server
                                // update.
                                if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()) {
                                    final UpdatePushDeviceID_API updatePushDeviceID_api = new UpdatePushDeviceID_API(context);
                                    updatePushDeviceID_api.setPushDeviceID(task.getResult());
                                    updatePushDeviceID_api.setHeaderParameters();

                                    // isSync comes from the caller and switches this request to
                                    // the synchronous HTTP client; the request is still issued
                                    // from the token completion callback.
                                    if (isSync) {
                                        updatePushDeviceID_api.useSyncHTTPClient();
                                    }
                                    updatePushDeviceID_api.setListener(new ResponseListener() {
                                        @Override
                                        public void onSuccessResponse(ServerResponse serverResponse) {
                                            Log.e("updatePushDeviceID_api", "onSuccessResponse");
                                        }

                                        @Override
                                        public void onFailedResponse(ServerResponse serverResponse) {
                                            Log.e("updatePushDeviceID_api", "onFailedResponse");
                                        }
                                    }).sendRequest();
                                }
                            }
                        });
                } catch (Exception e) {
                    Log.e("Firebase", "Error accessing Firebase in updatePushDeviceID: " + e.getMessage(), e);
                }
            }
        }, 1000);
    }


    /**
     * Uses the stored credentials, no listener, isEnc false and user flags requested. Its boolean
     * is passed in the isSync position of the ten-argument overload, which in turn always passes
     * canStartBackupService as true.
     */
    public static void sGetUserInfo(Context mContext, boolean canStartBackupService) {
        sGetUserInfo(mContext, null, null, null, null, null, false, true, canStartBackupService, null);
    }

    /**
     * Same as the overload above, but with a listener that receives the user-info response.
     */
    public static void sGetUserInfo(Context mContext, boolean canStartBackupService, ResponseListener responseListener) {
        sGetUserInfo(mContext, null, null, null, null, responseListener, false, true, canStartBackupService, null);
    }

    /**
     * Lets the caller choose whether the user-flags request follows. canStartBackupService again
     * lands in the isSync position of the ten-argument overload.
     */
    public static void sGetUserInfo(Context mContext, boolean canStartBackupService, boolean getUserFlags, ResponseListener responseListener) {
        sGetUserInfo(mContext, null, null, null, null, responseListener, false, getUserFlags, canStartBackupService, null);
    }

    /**
     * Fixes canStartBackupService to true and passes everything else through to the full overload.
     */
    public static void sGetUserInfo(Context mContext, String email, String password, String socialEmail, String timeStamp, final ResponseListener responseListener,
                                    boolean isEnc, boolean getUserFlag, boolean isSync, Enumeration.LoginType loginType) {
        sGetUserInfo(mContext, email, password, socialEmail, timeStamp, responseListener, isEnc, getUserFlag, true, isSync, loginType);
    }

    public static void sGetUserInfo(final Context context, String email, String password, String socialEmail, String timeStamp, final ResponseListener responseListener,
                                    boolean isEnc, final boolean getUserFlag, final boolean canStartBackupService, final boolean isSync, Enumeration.LoginType loginType) {
        // The timestamp is resolved first because the default password below is derived from it. A
        // blank timestamp becomes the current file-time value from sGetFileTime32CurrentTimeStamp.
        timeStamp = (isNullOrEmpty(timeStamp)) ? sGetFileTime32CurrentTimeStamp() : timeStamp;
        UserInfoUtil userInfoUtil = new UserInfoUtil(context);
        email = (isNullOrEmpty(email)) ? userInfoUtil.getUsrEmail() : email;
        // With no password given, the stored password is encrypted together with the resolved
        // email and timestamp. Reordering these lines would derive it from a blank email or a
        // different timestamp.
        password = (isNullOrEmpty(password)) ? userInfoUtil.sGetUserEncryptedPassword(email, userInfoUtil.getUserPassword(), timeStamp) : password;
        socialEmail = (isNullOrEmpty(socialEmail)) ? userInfoUtil.getUsrSocialEmail() : socialEmail;
        // A null login type falls back to the one stored for the user.
        loginType = loginType != null ? loginType : userInfoUtil.getUsrLoginType();

        GetUserInfo_API getUserInfo_api = new GetUserInfo_API(context);
        if (isSync) {
            getUserInfo_api.useSyncHTTPClient();
        }
        final ResponseListener listener = responseListener;
        getUserInfo_api.setHeaderParameters(email, password, timeStamp, isEnc, socialEmail, loginType);
        getUserInfo_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(final ServerResponse authServerResponse) {

                // Without flags requested, the user-info response goes straight to the caller.
                if (!getUserFlag) {
                    if (listener != null)
                        listener.onSuccessResponse(authServerResponse);
                } else {
                    // The flags request is chained after user info succeeds and carries the
                    // canStartBackupService choice.
                    GetUserFlags_API getUserFlags_api = new GetUserFlags_API(context);
                    getUserFlags_api.setCanStartBackup(canStartBackupService);

                    if (isSync) {
                        getUserFlags_api.useSyncHTTPClient();
                    }

                    getUserFlags_api.setListener(new ResponseListener() {
                        @Override
                        public void onSuccessResponse(ServerResponse serverResponse) {
                            // The caller always receives the earlier user-info response, not the
                            // flags response.
                            if (listener != null) listener.onSuccessResponse(authServerResponse);
                        }

                        @Override
                        public void onFailedResponse(ServerResponse serverResponse) {
                            // A failed flags request is still reported as success with the
                            // user-info response, so a flags failure never turns a good login into
                            // a failed one.
                            if (listener != null) listener.onSuccessResponse(authServerResponse);
                        }
                    });
                    getUserFlags_api.sendRequest();
                }
            }

            @Override
            public void onFailedResponse(ServerResponse serverResponse) {
                // Only a user-info failure reaches the caller's onFailedResponse.
                if (listener != null)
                    listener.onFailedResponse(serverResponse);
                super.onFailedResponse(serverResponse);
            }
        });
        getUserInfo_api.sendRequest();
    }

    /**
     * Streams the file in 1 KB chunks into an MD5 digest and returns it as 32 lowercase hex
     * characters. Any exception, such as a missing file, yields null, and the stream is closed in
     * finally.
     */
    public static String getFileMD5(String filez) {
        InputStream fis=null;
        String hashval= "";
        try {
            fis =  new FileInputStream(filez);
            byte[] buffer = new byte[1024];
            MessageDigest sha1 = MessageDigest.getInstance("MD5");
            int nread = 0;
            while ((nread = fis.read(buffer)) != -1)
            {
                sha1.update(buffer, 0, nread);
            }

            hashval=convertHashToString(sha1.digest());
        } catch (Exception e) {
            hashval=null;
        }
        finally
        {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return hashval;
    }
    private static String convertHashToString(byte[] md5Bytes)
    {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++)
        {
            // Adding 0x100 makes every byte print as three hex digits, and substring(1) drops the
            // leading 1, which zero-pads to two digits. For example 0x0a gives 266, printed as
            // "10a", kept as "0a"; the byte -1 gives 255+256=511, printed as "1ff", kept as "ff".
            returnVal += Integer.toString(( md5Bytes[i] & 0xff ) + 0x100, 16).substring(1);
        }
        return returnVal;
    }



    /**
     * Reads the sticky battery broadcast; registerReceiver with a null receiver returns the last
     * ACTION_BATTERY_CHANGED intent without registering anything. A level of 45 on a scale of 100
     * gives 45.0.
     */
    public static float getBatteryLevel(Context context) {
        try {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = 0;
            int scale = 0;
            if (batteryIntent != null) {
                level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            }
            // Either extra missing (reported as -1) gives a neutral 50 percent, not 0, while an
            // exception gives -1.
            if (level == -1 || scale == -1) {
                return 50.0f;
            }

            return (((float) level / (float) scale) * 100.0f);

        } catch (Exception ex) {
            return -1.0f;
        }

    }

    /**
     * Both names are rendered in the default locale's language, so they match only when the device
     * language is Arabic. The text then gets a leading U+200F right-to-left mark.
     */
    public static String getRightStringFormat(String text) {
        String mSystemLanguages = Locale.getDefault().getDisplayLanguage();
        Locale locale = new Locale("ar");
        String rtlLanguages = locale.getDisplayName();
        if (rtlLanguages.equalsIgnoreCase(mSystemLanguages)) {
            return '\u200f' + text;
        } else {
            return text;
        }
    }

    /**
     * Returns the ISO language code of the default locale, for example "en".
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isArabicOrHebrewLanguage() {
        String mSystemLanguages = Locale.getDefault().getDisplayLanguage();
        Locale locale = new Locale("ar");
        String rtlLanguages = locale.getDisplayName();
        Locale locale1 = new Locale("iw");
        String rtlLanguagesHebrew = locale1.getDisplayName();

        // The Arabic comparison ignores case but the Hebrew one ("iw" locale) is case-sensitive;
        // both compare display names rendered in the current language.
        if (rtlLanguages.equalsIgnoreCase(mSystemLanguages) || rtlLanguagesHebrew.equals(mSystemLanguages))
            return true;
        else
            return false;

    }

    /**
     * Maps the active network to a Connection value using the older NetworkInfo API, and logs each
     * step through G9Log. Wi-Fi gives WiFi; mobile and any other connected type, such as ethernet,
     * give Mobile; no manager, no active network or a network not yet connected gives
     * NotConnected.
     */
    public static Connection getInternetConnectionType(Context context) {
        G9Log log = G9Log.getInstance(context, AppUtil.class);
        log.Log("AppUtil :: getInternetConnectionType :: Start");
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            log.Log("AppUtil :: getInternetConnectionType =Connectivity manager returned null");
            return Connection.NotConnected;
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        log.Log("AppUtil :: getInternetConnectionType :: info = " + info);
        if (info != null)
            log.Log("AppUtil :: getInternetConnectionType :: isConnected = " + info.isConnected());
        if (info != null && info.isConnected()) {

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                log.Log("AppUtil :: getInternetConnectionType :: Type = WIFI");
                return Connection.WiFi;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                log.Log("AppUtil :: getInternetConnectionType :: Type = Mobile");
                return Connection.Mobile;
            } else {
                log.Log("AppUtil :: getInternetConnectionType :: Type = " + info.getType());
                return Connection.Mobile;
            }
        } else {
            log.Log("AppUtil :: getInternetConnectionType = not Connected");
            return Connection.NotConnected;
        }
    }

    /**
     * True for WiFi and Mobile alike, so a connected ethernet network also counts as available.
     */
    public static boolean isInternetConnectionsAvailble(Context context) {
        if (getInternetConnectionType(context) == Connection.NotConnected)
            return false;
        else
            return true;
    }

    /**
     * Compares the fully qualified class name of each running service with serviceName. On recent
     * platform versions getRunningServices lists only this app's own services, which suits
     * checking this app's services.
     */
    public static boolean bIsServiceRunning(Context mContext, String serviceName) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            // The loop keeps going after a match; the result stays true.
            if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                serviceRunning = true;

            }
        }
        return serviceRunning;
    }

    /**
     * Keeps any pending backup job rather than replacing it.
     */
    public static void startJobScheduled(Context context, long mStartDelay) {
        startJobScheduled(context, mStartDelay, false);
    }

    /**
     * Schedules the backup JobService under the fixed id 10. Without forceStart, an already
     * pending job with that id is left alone, so its original delay and constraints stay in force.
     * With forceStart, cancelAll clears every job this app scheduled, not only id 10, before the
     * new one is set.
     */
    public static void startJobScheduled(Context context, long mStartDelay, boolean forceStart) {
        G9Log log = G9Log.getInstance(context, AppUtil.class);
        log.Log("------- Schedule :: new build :: startJobScheduled :: Start");
        JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int BACKUP_JOB_ID = 10;
        boolean isSchedulerRunning = false;
        if (forceStart) {
            mJobScheduler.cancelAll();
        } else {
            JobInfo info = mJobScheduler.getPendingJob(BACKUP_JOB_ID);
            if (info != null)
                isSchedulerRunning = true;
        }


        log.Log("------- Schedule :: startJobScheduled :: BACKUP_JOB_ID  = " + BACKUP_JOB_ID);

        log.Log("------- Schedule :: startJobScheduled :: ForceStart = " + forceStart + " , isSchedulerRunning = " + isSchedulerRunning);

        if (!isSchedulerRunning) {
            log.Log("------- Schedule :: startJobScheduled :: setting schedule");
            ComponentName mServiceComponent = new ComponentName(context, BackupSchedulerService.class);
            JobInfo.Builder builder = new JobInfo.Builder(BACKUP_JOB_ID, mServiceComponent);
            // The job needs some network, a charging device, and survives reboots. It becomes
            // eligible after mStartDelay ms and, through the override deadline, runs at the latest
            // 3 hours (10800000 ms) after scheduling even if the constraints are never met.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setRequiresCharging(true); // charging
            builder.setPersisted(true);
            builder.setMinimumLatency(mStartDelay);
            long oniJob = 3 * 60 * 60 * 1000; // 3 hours
            builder.setOverrideDeadline(oniJob);
            int result = mJobScheduler.schedule(builder.build());
            log.Log("------- Schedule :: startJobScheduled :: settings schedule result  = " + result);
        }
    }

    /**
     * Returns the text after the last dot: "a.b.jpg" gives "jpg" and ".hidden" gives "hidden".
     * With no dot the whole name comes back ("readme" gives "readme"), and "file." gives "file"
     * because split drops trailing empty parts; null gives "".
     */
    public static String sGetFileExtension(String mFile) {

        try {

            String[] parts = mFile.split("\\.");
            int numOfParts = parts.length;

            return mFile.split("\\.")[numOfParts - 1];
        } catch (Exception ex) {
            return "";
        }
    }

    /*
     * Getting Android build version
     * */
    public static String getDeviceAndroidBuild() {
        // The platform release string prefixed with "Android ".
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Manufacturer and model joined by one space.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    // Returns the Wi-Fi MAC address, or a notice when none is available.
    public static String getDeviceMacAddress(Context context) {
        // Only a null result is replaced by the notice text; any other value is returned exactly
        // as the platform reports it.
        WifiManager w_mng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = w_mng.getConnectionInfo().getMacAddress();
        if (macAddress == null) {
            macAddress = "Device don't have mac address or wi-fi is disabled";
        }
        return macAddress;
    }

    public static String sStringToHmacSHA1(String sBaseString, String sKey) {

        try {
            // A null input or key, or an empty key, returns null before SecretKeySpec is built;
            // SecretKeySpec rejects an empty key.
            if (sBaseString == null || sKey == null || sKey.isEmpty())
                return null;

            final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

            // get an hmac_sha1 key from the raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(sKey.getBytes(), HMAC_SHA1_ALGORITHM);

            // get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);

            // compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(sBaseString.getBytes());
            String sBase64;
            sBase64 = new String(org.apache.commons.codec.binary.Base64.encodeBase64(rawHmac));

            return sBase64;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Hashes the UTF-8 bytes with SHA-256 and returns the 32-byte digest in Base64, which is 44
     * characters. Null input or a missing algorithm gives "".
     */
    public static String sStringToSHA256(String input) {
        if (input == null) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input.getBytes("UTF-8"));
            byte[] raw = md.digest();
            return new String(org.apache.commons.codec.binary.Base64.encodeBase64(raw));

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";

    }

    public static String sDecodeBase64(String strToDecod) {
        // Decodes with commons-codec Base64 and builds the result with the default charset; a null
        // argument throws NullPointerException.
        byte[] bytes = org.apache.commons.codec.binary.Base64.decodeBase64(strToDecod.getBytes());
        return new String(bytes);

    }

    public static String sEncBase64(String strToDecod) {
        // Encodes the default-charset bytes of the argument as Base64, for example "abc" becomes
        // "YWJj".
        byte[] bytes = org.apache.commons.codec.binary.Base64.encodeBase64(strToDecod.getBytes());
        return new String(bytes);

    }


    public static String formatSize(double size) {
        // Uppercase units, rounded to at most two fraction digits.
        return formatSize(size, false, false, 2);
    }

    public static String formatSize(double size, boolean roundToNearHalf) {
        // Uppercase units and two fraction digits, optionally rounded first to the nearest 0.05.
        return formatSize(size, false, roundToNearHalf, 2);
    }

    public static String formatSizeToTowDicimal(double size, boolean roundToNearHalf) {
        // Always prints exactly two decimals, through the four-argument version.
        return formatSizeToTowDicimal(size, false, roundToNearHalf, 2);
    }

    /**
     * Divides by 1024 until the value is under 1024, moving up one unit each time: 1536 gives "1.5
     * KB" and 5242880 gives "5 MB". Values from 1000 to 1023 stay in the lower unit and are
     * printed without grouping, so 1000 bytes prints as "1000 BYTE" rather than "1,000 BYTE".
     */
    public static String formatSize(double size, Boolean isSmallCase, boolean roundToNearHalf, int numberOfDigitsAfterDecimal) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        int unitIndex = 0;
        String byteString = "BYTE";
        String[] units = new String[]{byteString, "KB", "MB", "GB", "TB", "PB"};
        if (isSmallCase)
            units = new String[]{"Byte", "KB", "MB", "GB", "TB", "PB"};
        while (size >= 1024 && unitIndex < 6) {
            unitIndex += 1;
            size /= 1024;
        }
        // Math.round(size*20)/20 rounds to the nearest 0.05, not to a half: 1.234 becomes
        // round(24.68)/20 = 1.25.
        if (roundToNearHalf) {
            size = Math.round(size * 20) / 20d;
        }
        // Every positive branch applies the same fraction limit. A size of 0 matches none of them
        // and keeps the NumberFormat default, printing "0 BYTE".
        if (size > 0 && size < 100) {
            nf.setMaximumFractionDigits(numberOfDigitsAfterDecimal);
        } else if (size >= 100 && size < 1000) {
            nf.setMaximumFractionDigits(numberOfDigitsAfterDecimal);
        } else if (size >= 1000) {
            nf.setMaximumFractionDigits(numberOfDigitsAfterDecimal);
            nf.setGroupingUsed(false);
        }
        return nf.format(size).concat(" " + units[unitIndex]);
    }

    /**
     * The same unit loop and rounding as formatSize, but the text comes from String.format with
     * "%.2f", so there are always two decimals: 1536 gives "1.50 KB" and 0 gives "0.00 BYTE".
     */
    public static String formatSizeToTowDicimal(double size, Boolean isSmallCase, boolean roundToNearHalf, int numberOfDigitsAfterDecimal) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        int unitIndex = 0;
        String byteString = "BYTE";
        String[] units = new String[]{byteString, "KB", "MB", "GB", "TB", "PB"};
        if (isSmallCase)
            units = new String[]{"Byte", "KB", "MB", "GB", "TB", "PB"};
        while (size >= 1024 && unitIndex < 6) {
            unitIndex += 1;
            size /= 1024;
        }
        if (roundToNearHalf) {
            size = Math.round(size * 20) / 20d;
        }
        if (size > 0 && size < 100) {
            nf.setMaximumFractionDigits(numberOfDigitsAfterDecimal);
        } else if (size >= 100 && size < 1000) {
            nf.setMaximumFractionDigits(numberOfDigitsAfterDecimal);
        } else if (size >= 1000) {
            nf.setMaximumFractionDigits(numberOfDigitsAfterDecimal);
            nf.setGroupingUsed(false);
        }
        // Locale.US keeps Western digits for languages such as Arabic
        return String.format(Locale.US, "%.2f", size).concat(" " + units[unitIndex]);
    }

    public static String humanReadableByteCountSI(double bytes) {
        // Values between -1000 and 1000 are returned as the raw double plus " Byte", so 512
        // becomes "512.0 Byte".
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " Byte";
        }
        String[] units = new String[5];
        units[0] = "KB";
        units[1] = "MB";
        units[2] = "GB";
        units[3] = "TB";
        units[4] = "PB";
        int i = 0;
        int unitIndex = 0;
        // unitIndex trails the division count by one, because the first division lands in KB at
        // index 0. 1500000 is divided twice to 1.43 with unitIndex 1, MB.
        while (bytes >= 1024) {
            bytes /= 1024;
            unitIndex = i++;
        }

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = null;

        df = new DecimalFormat("0.#", decimalFormatSymbols);
        // CEILING with pattern "0.#" rounds up to one decimal, so 1.43 MB prints as "1.5 MB".
        df.setRoundingMode(RoundingMode.CEILING);
        String x = "";
        // A value still at 1000 or more after the loop is divided by 1000 and moved up one unit.
        // 1048000 bytes stops at 1023.4 KB and becomes 1.0234, printed as "1.1 MB"; 1010 bytes
        // becomes "1.1 KB".
        if (bytes >= 1000) {
            x = df.format((bytes / 1000));
            unitIndex = i;
        } else {
            x = df.format(bytes);
        }

        x.replaceAll("()\\.0+$|(\\..+?)0+$", "$2");


        return x + " " + units[unitIndex];
    }

    /**
     * Strings count as empty when null or only whitespace; List and HashMap when they have no
     * elements. Any other Map type or object is never empty. A String-typed argument binds to the
     * String overload further down at compile time, and other types come here.
     */
    public static boolean isNullOrEmpty(Object obj) {
        if (obj == null) return true;

        if (obj instanceof String) {
            if (((String) obj).trim().length() == 0) {
                return true;
            }
            return false;
        } else if (obj instanceof List) {
            return ((List<?>) obj).isEmpty();
        } else if (obj instanceof HashMap) {
            return ((HashMap<?, ?>) obj).isEmpty();
        }
        return false;
    }

    public static Long sGetFileTime32TimeStamp(long timestamp) {
        // Adds 11644473600000 ms, then multiplies by 10000, turning milliseconds into
        // 100-nanosecond ticks from an epoch that many ms before the Unix epoch. An input of 0
        // gives 116444736000000000.
        Long TimeStamp = (timestamp + 11644473600000L) * 10000L;
        return TimeStamp;
    }

    public static long convertFileTimeToTimeStamp(long timestamp) {
        // The inverse of the conversion above, so 116444736000000000 gives 0. Zero and negative
        // inputs are returned unchanged rather than converted.
        if (timestamp <= 0) return timestamp;
        long TimeStamp = ((timestamp / 10000) - 11644473600000L);
        return TimeStamp;
    }

    public static String sGetUserPassword(String sEmail, String sPassword, String sTimeStamp) {

        // The password's SHA-256 in Base64 becomes the HMAC key for the string "email\ntimestamp";
        // the result is that HMAC-SHA1 in Base64. A null password gives an empty key, and
        // sStringToHmacSHA1 then returns null.
        String base64Key = AppUtil.sStringToSHA256(sPassword);

        return AppUtil.sStringToHmacSHA1(String.format("%1$s\n%2$s", sEmail, sTimeStamp), base64Key);
    }

    /**
     * Joins without spaces: [a, b, c] gives "a,b,c" and an empty list gives "". Elements are not
     * escaped, so an element that holds a comma cannot be told apart from two elements.
     */
    public static String arrayToCommaSeparated(ArrayList<String> list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {

            s.append(list.get(i));
            if (i < list.size() - 1) {
                s.append(",");
            }
        }
        return s.toString();
    }

    @SuppressWarnings("MissingPermission")
    public static Boolean bDeviceHasIMEICode(Context context) {

        // The result depends only on whether the platform reports a default SMS package; no phone
        // identifier is read.
        String defSMSproviderPAckage = Telephony.Sms.getDefaultSmsPackage(context);
        if (defSMSproviderPAckage == null)
            return false;

        return true;
    }

    /**
     * Reads the file in 1 KB chunks into MD5 and returns the raw 16-byte digest. closeRes closes
     * the stream after the last read.
     */
    private static byte[] createChecksum(String filename) throws Exception {
        InputStream fis = new FileInputStream(filename);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;

        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        closeRes(fis);


        return complete.digest();
    }

    public static Uri CalendarUriAsSyncAdapter(Uri uri, String account, String accountType) {
        // Marks the calendar provider call as coming from a sync adapter; such calls must carry
        // the account name and type, which are appended as query parameters.
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(android.provider.CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(android.provider.CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * A null resource is ignored and any exception from close is swallowed. Every branch ends in
     * close(); the type checks only choose which class's close is invoked.
     */
    public static void closeRes(Closeable res) {
        if (res != null)
            try {
                if (res instanceof Cursor)
                    ((Cursor) res).close();
                else if (res instanceof Scanner)
                    ((Scanner) res).close();
                else if (res instanceof SQLiteDatabase)
                    ((SQLiteDatabase) res).close();
                else
                    res.close();
            } catch (Exception e) {
            }
    }

    /**
     * Contacts, Messages, CallLog and Calendars are exported types; every other listed or unlisted
     * value returns false. Like any enum switch, a null FileType throws NullPointerException.
     */
    public static boolean isExportedType(FileType FileType) {
        switch (FileType) {
            case Contacts:
            case Messages:
            case CallLog:
            case Calendars:
                return true;
            case Photos:
            case Video:
            case Music:
            case Documents:
                return false;
            case FOLDER:
                return false;
        }
        return false;
    }

    /**
     * Photos, Video, Music and Documents are media here, so documents count as media; exported
     * types and FOLDER are not.
     */
    public static boolean isMediaType(FileType FileType) {
        switch (FileType) {
            case Contacts:
            case Messages:
            case CallLog:
            case Calendars:
                return false;
            case Photos:
            case Video:
            case Music:
            case Documents:
                return true;
            case FOLDER:
                return false;
        }
        return false;
    }

    /**
     * Chosen at compile time for arguments typed as Cursor; a null cursor is ignored and close
     * errors are swallowed.
     */
    public static void closeRes(Cursor row) {
        if (row != null)
            try {
                if (row instanceof Cursor)
                    row.close();
                else if ((Object) row instanceof Scanner)
                    ((Scanner) (Object) row).close();
                else if ((Object) row instanceof SQLiteDatabase)
                    ((SQLiteDatabase) (Object) row).close();
                else
                    row.close();
            } catch (Exception e) {
            }
    }

    /**
     * Only the name is used: it is lowercased with Locale.US, so "/x/Data.CONTACTS" is checked as
     * "contacts" against AppConstants.arlNonMediaType.
     */
    public static boolean isExportedFile(String mFile) {

        String fileName = new File(mFile).getName();

        String fileExtension = sGetFileExtension(fileName.toLowerCase(Locale.US));
        boolean isExported = (AppConstants.arlNonMediaType.contains(fileExtension));
        return isExported;

    }

    public static boolean isExportedServerPath(String serverPath) {
        // Exact matches only, all on volume 1: "1/10" is true while "2/10" and "1/10/x" are false.
        // isExportedTypeByServerPath checks prefixes on both volumes instead.
        return serverPath.equals("1/10") || serverPath.equals("1/30") || serverPath.equals("1/20") || serverPath.equals("1/80");
    }

    public static String getFileName(String fullPath) {
        // Text after the last '/': "a/b/c.jpg" gives "c.jpg", a path without '/' is returned
        // whole, and a trailing '/' gives "".
        if (TextUtils.isEmpty(fullPath))
            return "";

        return fullPath.substring(fullPath.lastIndexOf("/") + 1);
    }

    public static String[] getWeekDays(Context context) {
        // Loaded once from the week_days array; see the note on the weekDays field.
        if (weekDays == null)
            weekDays = context.getResources().getStringArray(R.array.week_days);
        return weekDays;
    }

    public static String formatString(long number, String text) {
        // Joins the number and text with a dot, so (5, "jpg") gives "5.jpg". %s formats the Long
        // through toString, so the digits are ASCII in every locale.
        return String.format("%1$s.%2$s", Long.valueOf(number), text);
    }

    /**
     * Ten random uppercase letters from java.util.Random, prefixed with '+' and followed by a
     * fixed mail domain. Nothing ensures two calls produce different addresses.
     */
    public static String getTestEmail() {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return "+" + sb.toString() + "@gmail.com";
    }

    /**
     * Returns the raw EXTRA_STATUS from the sticky battery intent. A missing extra gives -1, which
     * differs from the BATTERY_STATUS_UNKNOWN returned when there is no intent or an exception.
     */
    public static int checkChargingState(Context context) {
        try {
            Intent ifilter = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (ifilter != null) {
                int status = ifilter.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                return status;
            }
        } catch (Exception e) {
        }
        return BatteryManager.BATTERY_STATUS_UNKNOWN;
    }

    /**
     * Falls back to "1.0" only if the package manager cannot find this app's own package.
     */
    public static String getAppVersionName(Context c) {
        String res = "";
        try {
            res = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            res = "1.0";
        }

        return res;
    }

    /**
     * Null values become the text "null" through the "" + concatenation, so the hashes are always
     * defined. The ANDROID_ID hash fills the high 64 bits, and the device-id hash shifted left 32
     * and OR-ed with the SIM hash fills the low 64. The result stays the same while all three
     * strings stay the same.
     */
    public static String getUUID(Context c) {

        final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

        final String deviceId = "" + tm.getDeviceId();


        final String simSerialNumber = "" + tm.getSimSerialNumber();


        final String androidId = "" + Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);


        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode());
        String deviceId2 = deviceUuid.toString();
        return deviceId2;
    }

    public static String generateExportedTypeFileName(Context mContext, FileType type) {
        // Both parts of the name are the type's item type, so a type whose item type is "x" gives
        // ".../.cache/x.x" inside the app folder from DataStorage.
        String finalFileNam = String.format("%1$s.%2$s", type.getItemType(), type.getItemType());
        String finalPath = new File(DataStorage.getZoolzIntelliFolder(mContext), ".cache").getPath();
        finalPath += "/" + finalFileNam;


        return finalPath;

    }

    public static void closeCursor(Cursor cursor) {
        try {
            // Skips cursors that are already closed, and prints any error from close instead of
            // throwing it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isCursorEmpty(Cursor cursor) {
        // moveToFirst is called as a side effect, so a non-empty cursor is left on row 0 and
        // callers can read it without another move.
        return cursor == null || !cursor.moveToFirst();
    }

    public static boolean isListEmpty(List list) {
        // Null and empty are treated alike.
        return list == null || list.isEmpty();
    }

    public static boolean isListEmpty(Map map) {
        // Null and empty are treated alike.
        return map == null || map.isEmpty();
    }

    public static boolean isListEmpty(Bundle bundle) {
        // Null and empty are treated alike.
        return bundle == null || bundle.isEmpty();
    }

    public static String getErrorMessage(Class<?> mClass, Exception ex) {
        // Frames are appended one after another with no separator, so the stack text reads as a
        // single run after the first newline.
        String message = "@@ErrorMsg= " + ex + " : ErrorStack=\n";
        try {
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                message = message + stackTrace[i].toString();
            }
        } catch (Exception e) {
        }
        return message;
    }

    public static String getErrorMessage(Class<?> mClass, String errorMessage, StackTraceElement[] stackTrace) {
        // Same layout as the overload above, built from a message and frames supplied by the
        // caller.
        String message = "@@ErrorMsg= " + errorMessage + " : ErrorStack=\n";
        try {
            for (int i = 0; i < stackTrace.length; i++) {
                message = message + stackTrace[i].toString();
            }
        } catch (Exception e) {
        }
        return message;
    }

    public static boolean bIsTablet(Context context) {
        // The value comes from a bool resource, so the resource qualifiers of the current
        // configuration decide it.
        return context.getResources().getBoolean(R.bool.IsTablet);
    }

    public static boolean isTablet7Inch(Context context) {
        return context.getResources().getBoolean(R.bool.IsTablet7Inch);
    }

    public static boolean isTabletInGeneral(Context context) {
        // True for either tablet resource flag.
        return AppUtil.bIsTablet(context) || AppUtil.isTablet7Inch(context);
    }

    public static boolean isTabletProttait(Context context) {
        // Checks only portrait orientation, so a phone in portrait also returns true.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int convertDPToPX(final int paramInt, final Context mContext) {
        // Converts using the logical display density and truncates: 300 dp at density 2.0 gives
        // 600 px, and 1 dp at 1.5 gives 1.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paramInt, mContext.getResources().getDisplayMetrics());
        return px;
    }

    public static int convertDIPtoPX(Context mCon, int dp) {
        // Uses the physical horizontal dpi (xdpi) over 160 and rounds, so the result can differ
        // from convertDPToPX: xdpi 320 gives factor 2 and 10 dp gives 20 px.
        float factor = mCon.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * factor);
    }

    public static boolean isNullOrEmpty(String mString) {
        // Whitespace-only strings count as empty.
        return (mString == null || mString.trim().length() == 0);
    }

    public static boolean bIsValidEmail(CharSequence mEmail) {
        try {
            // A null argument makes matcher throw NullPointerException, which is caught and
            // reported as an invalid address.
            return Patterns.EMAIL_ADDRESS.matcher(mEmail).matches();
        } catch (NullPointerException exception) {
            return false;
        }
    }

    public static boolean isValidPassword(String mPassword) {
        // Accepts 6 to 32 characters inclusive; a null password throws.
        return mPassword.length() >= 6 && mPassword.length() <= 32;
    }

    public static Bitmap decodeBitmapFromResource(Resources res, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and half height, so a 400x300 image comes back
        // about 200x150; the scale call keeps those decoded dimensions.
        options.inSampleSize = 2;
        Bitmap bmTemp = BitmapFactory.decodeResource(res, resId, options);
        return Bitmap.createScaledBitmap(bmTemp, bmTemp.getWidth(), bmTemp.getHeight(), true);
    }

    public static DialogFragment ShowDialog(FragmentManager fragmentManager, String title, String message, String positiveText
            , String negativeText, String neutralText, final onDialogListener listener, boolean isCancelable, int contentLayoutID, final View contentView) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismiss goes to onCancelListener just like cancel, so a listener hears a cancel
                // on every close, including after a button press.
                if (listener != null)
                    listener.onCancelListener(dialog);
                else
                    super.onDismiss(dialog);
            }

            @Override
            protected Dialog onBuild(Context context, int defStyle) {
                // The listener is only notified here; super still builds the dialog in every case.
                if (listener != null)
                    listener.onBuildListener(context, defStyle);
                return super.onBuild(context, defStyle);
            }

            // The supplied contentView is set before the listener runs, so the listener can find
            // its child views; with a listener present, super.onBuildDone is not called.
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Puts the given content view; contentLayoutID=-1000 skips the layout resource
                if (contentView != null) dialog.setContentView(contentView);

                if (listener != null)
                    listener.onBuildDoneListener(dialog);
                else
                    super.onBuildDone(dialog);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.onCancelListener(dialog);
                else
                    super.onCancel(dialog);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                if (listener != null)
                    listener.onPositiveClickListener(fragment);
                else
                    super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                if (listener != null)
                    listener.onNegativeClickListener(fragment);
                else
                    super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onNeutralActionClicked(DialogFragment fragment) {
                if (listener != null)
                    listener.onNeutralClickListener(fragment);
                else
                    super.onNeutralActionClicked(fragment);
            }
        };


        ((SimpleDialog.Builder) builder).message(message);
        ((SimpleDialog.Builder) builder).title(title);
        ((SimpleDialog.Builder) builder).positiveAction(positiveText);
        // A layout id of -1000 means no content layout
        if (contentLayoutID != -1000 && contentView == null)
            ((SimpleDialog.Builder) builder).contentView(contentLayoutID);

        // Blank texts add no button, so passing null or "" gives a dialog with only the positive
        // action.
        if (!isNullOrEmpty(negativeText))
            builder.negativeAction(negativeText);
        if (!isNullOrEmpty(neutralText))
            builder.neutralAction(neutralText);
        // Create a DialogFragment and show the dialog.

        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Controls whether back or outside taps can close the dialog.
        fragment.setCancelable(isCancelable);
        fragment.show(fragmentManager, null);
        return fragment;
    }


    public static int getScreenWidth(final Context context) {
        // The context must be an AppCompatActivity, otherwise the cast throws ClassCastException;
        // getScreenSize reads the same value without that need.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getScreenHeight(final Context context) {
        // Same cast requirement as getScreenWidth.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static Snackbar showSnackBar(BaseFragmentActivity activity, View view, String message, String actionText,
                                        int duration, int customDuration, View.OnClickListener actionListener) {
        // Shows a full-width snackbar on the given view with white text; an action is added only
        // when both its text and listener are given.
        Snackbar snackbar = Snackbar.make(view, message, duration);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbarLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // On a tablet in landscape showing DashboardActivity, the bar is pushed right by a 300 dp
        // left margin.
        if (bIsTablet(activity) && activity instanceof DashboardActivity
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.setMargins(convertDPToPX(300, activity.getApplicationContext()), 0, 0, 0);
        }
        snackbarLayout.setLayoutParams(params);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        if (actionText != null && actionListener != null) {
            snackbar.setAction(actionText, actionListener);
        }
        // An indefinite snackbar gets the custom duration instead
        if (duration == Snackbar.LENGTH_INDEFINITE) {
            // Snackbar.setDuration also accepts a length in milliseconds, so LENGTH_INDEFINITE is
            // replaced by customDuration, for example 5000 for five seconds.
            snackbar.setDuration(customDuration);
        }
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showSnackBarBOTTOM(BaseFragmentActivity activity, View view, String message, String actionText,
                                              int duration, int customDuration, View.OnClickListener actionListener) {
        // Anchors to the activity's content view and never uses the view parameter. The layout
        // params are cast to FrameLayout.LayoutParams, so the snackbar's parent must be a
        // FrameLayout for the cast to work.
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), message, duration);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Pinned bottom-centre; the else branch clears margins so no earlier offset survives.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (bIsTablet(activity) && activity instanceof DashboardActivity
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.setMargins(convertDPToPX(300, activity.getApplicationContext()), 0, 0, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        snackbarLayout.setLayoutParams(params);
        ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        if (actionText != null && actionListener != null) {
            snackbar.setAction(actionText, actionListener);
            // The action text takes the app accent colour in this variant only.
            snackbar.setActionTextColor(activity.getResources().getColor(R.color.defaultAccentColor));
        }
        // An indefinite snackbar gets the custom duration instead
        if (duration == Snackbar.LENGTH_INDEFINITE) {
            snackbar.setDuration(customDuration);
        }
        snackbar.show();
        return snackbar;
    }

    public static String sGetFileTime32CurrentTimeStamp() {
        // The current time as file-time ticks in decimal, using the same offset and scale as
        // sGetFileTime32TimeStamp.
        return Long.toString((new Date().getTime() + 11644473600000L) * 10000L);
    }

    public static void setGravity(int gravity, TextView... textViews) {
        // Null entries in the varargs are skipped.
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setGravity(gravity);
            }
        }
    }

    public static boolean isLoggedInUser(Context mContext) {
        // Only the LoggedIn status counts; every other registration status is false.
        UserRegistrationStatus mUserStatus = SharedPrefUtil.getUserRegistrationStatus(mContext);
        if (mUserStatus == UserRegistrationStatus.LoggedIn) {
            return true;
        } else {
            return false;
        }
    }

    public static void restartApp(Context mContext) {
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task. The context must be a
        // BaseFragmentActivity, because it is cast to one to be finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        ((BaseFragmentActivity) mContext).finish();
    }

    public static void clearCookies(Context mContext) {
        // Removes all cookies asynchronously with no callback, then flush writes the cookie store
        // to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public static void deleteAllFilesInPath(Context mContext, String path) {
        // Deletes every file under the path but keeps the directories: root/a.jpg and
        // root/sub/b.jpg are removed while root and sub remain. It walks depth-first with a stack
        // instead of recursion, and deleteFile picks java.io or the document provider for each
        // file.
        if (isNullOrEmpty(path))
            return;

        Stack<String> folders = new Stack<>();
        do {
            if (folders.size() > 0) {
                path = folders.pop();
            }
            File folder = new File(path);
            String[] children = folder.list();
            if (children != null && children.length != 0) {
                for (String child : children) {
                    File childFile = new File(folder, child);
                    if (childFile.isDirectory()) {
                        folders.push(childFile.getAbsolutePath());
                    } else {
                        deleteFile(mContext, childFile);
                    }
                }
            }
        } while (!folders.empty());
    }

    public static void clearAppData(Context mContext, G9Log log, Enumeration.ForceLogoutReason reason) {
        // Wipes local session data. Cookies go first; a sign-out audit is sent unless the reason
        // is DELETED_USER or INVALID_EMAIL; then notifications, database, alarms, backup and
        // restore services, app files, favorites and preferences are cleared in that order. The
        // logout reason is written last, after clearPreference, so it is the one value left
        // afterwards.
        clearCookies(mContext);
        if (reason != Enumeration.ForceLogoutReason.DELETED_USER
                && reason != Enumeration.ForceLogoutReason.INVALID_EMAIL) {
            InsertAudit_API insertAudit_api = new InsertAudit_API(mContext);
            // Off the main thread the request has to run synchronously
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                insertAudit_api.useSyncHTTPClient();
            }
            // The audit request is built and sent before preferences are cleared further down this
            // method.
            insertAudit_api.setHeaderParameters(Enumeration.AuditActionTypes.Signout).sendRequest();
        }
        new UserInfoUtil(mContext).getUsrEmail();
        new UserInfoUtil(mContext).isUsrLoggedWithSocialMedia();
        new G9NotificationManager(mContext).clearAllNotification();
        // The database connection is closed before its files are deleted below.
        DBManager.getInstance(mContext).closeDBConnection();
        ScheduleTimeUtil.cancelScheduleAlarms(mContext);
        BackupControlUtil.stopBackupService(mContext, mContext.getClass());
        RestoreService.StopService(mContext);
        File cacheDirectory = mContext.getCacheDir();
        // The parent of the cache directory is the app's private data directory. Every child
        // except "lib" is deleted recursively, for example cache, databases, shared_prefs and
        // files.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            for (String fileName : applicationDirectory.list()) {
                if (!fileName.equals("lib")) {
                    deleteDir(new File(applicationDirectory, fileName));
                    if (log != null) {
                        log.Log("Clearing App Data", "**************** File /data/data/" + getCurrentAppPackageName() + "/" + fileName
                                + " DELETED *******************");
                    }
                }
            }
        }
        // The favorites folder may sit outside the private directory; a failure there is printed
        // and clearing goes on.
        try {
            deleteAllFilesInPath(mContext, DataStorage.getFavoritesPath(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears preferences before the logout reason is stored, so the reason survives the clear.
        MySharedPreferences.getInstance(mContext).clearPreference();
        SharedPrefUtil.setLogoutReason(mContext, reason);
    }

    public static void clearImageLoaderCache(Context mContext) {
        // Empties both image-loader caches, then deletes the downloadCache folder inside the app
        // folder from DataStorage.
        ImageLoadingUtility.getLoaderInstance(mContext).clearDiskCache();
        ImageLoadingUtility.getLoaderInstance(mContext).clearMemoryCache();
        deleteDir(new File(DataStorage.getZoolzIntelliFolder(mContext) + "/downloadCache"));
    }

    public static boolean deleteDir(File dir) {
        // Depth-first: children are deleted before their directory. The first failure returns
        // false at once, which can leave the tree partly deleted. A plain file skips the loop and
        // is deleted directly.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    public static void ReturnDefaultSMSApp(final Context context) {
        // Runs only on API 19 and later when a default SMS app exists, and only acts when that
        // default is this app. It then asks the system to switch back to the saved package, or to
        // com.android.mms when none is saved or the saved one is this app.
        if (VersionUtil.isAtLeastVersion(19) && (bDeviceHasIMEICode(context))) {
            try {
                String defSMSproviderPAckage = Telephony.Sms.getDefaultSmsPackage(context);

                if (defSMSproviderPAckage != null && defSMSproviderPAckage.equals(getCurrentAppPackageName())) {
                    String defSmsProvider = SharedPrefUtil.getCurrentDefaultSMSApp(context);


                    if (isNullOrEmpty(defSmsProvider) || defSmsProvider.equals(getCurrentAppPackageName())) {
                        defSmsProvider = "com.android.mms";
                    }


                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // ACTION_CHANGE_DEFAULT shows the system confirmation screen, so the switch
                    // takes effect only if the user accepts.
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defSmsProvider);

                    // no need for result
                    context.startActivity(intent);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void SendPurchaseIntent(boolean isSuccess, String jsonObjects, long dwStatus, boolean purchaseStatus) {
        // Only isSuccess affects the broadcast, mapped to BillingResponseCode.OK or ERROR under
        // the extra "ResponseCode"; the JSON text is only logged. setPackage keeps the broadcast
        // inside this app, and G9Application.mContext must already be set.
        Log.d("PurchaseReceiver", "Sending purchase event: success=" + isSuccess + ", response=" + jsonObjects);
        // The screens (StorePlanFrequencyFragment, DynamicOfferFragment, DashboardFragment) wait for this
        // broadcast and read the result from its Play Billing response code.
        Intent intent = new Intent("com.obrono.intelli.PurchaseDone").setPackage(G9Application.mContext.getPackageName());
        intent.putExtra("ResponseCode", isSuccess ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ERROR);
        G9Application.mContext.sendBroadcast(intent);
    }

    public static long GetPurchaseHotCapacity(String pCode) {
        // Splits the product code on dots and needs at least five parts. The fourth part holds
        // storage: "unlimited" gives -1, and digits followed by letters give the number times
        // 1024^3 bytes.
        String[] codValues = pCode.split("\\.");

        String storage;
        if (codValues.length > 4) {
            storage = codValues[3];

            if (storage.equals("unlimited")) {
                return -1;
            }

            Pattern patter = Pattern.compile("(\\d+)(\\D+)");
            Matcher macher = patter.matcher(storage);

            // Only the digits are used, so "500gb" and "500tb" both give 500 × 1073741824 =
            // 536870912000 bytes. Bare digits such as "500" do not match (\d+)(\D+) and give 0.
            if (macher.matches()) {
                int storageInMBytes = 1024 * 1024;

                return Integer.valueOf(macher.group(1)).intValue() * storageInMBytes * 1024L;
            }
        }

        return 0;
    }


    public static Enumeration.PlanSubFreq GetCurrentPlanSubFrequency(String pCode) {
        // The third dot-separated part selects the frequency: "m" is Monthly and "y" is Yearly.
        // Short codes or any other letter fall back to Monthly.
        String[] codValues = pCode.split("\\.");

        String freqParameter;
        if (codValues.length > 4) {
            freqParameter = codValues[2];

            if (freqParameter.equals("m")) {
                return Enumeration.PlanSubFreq.Monthly;
            }

            if (freqParameter.equals("y")) {
                return Enumeration.PlanSubFreq.Yearly;
            }
        }

        return Enumeration.PlanSubFreq.Monthly;
    }

    public static String getParameters(Context c, String Id) {
        // Decrypts the value through the Wrapper singleton bound to this context.
        return Wrapper.getInstance(c).decrypt(Id);
    }

    public static String setParameters(Context c, String Id) {
        // Encrypts the value through the same Wrapper singleton used by getParameters.
        return Wrapper.getInstance(c).encrypt(Id);
    }


    public static String sGetSS(Context c) {
        // Returns the Base64-decoded text of a string resource, decoded with the default charset.
        String mString = c.getApplicationContext().getString(R.string.android);
        mString = sDecodeBase64(mString);
        return mString;
    }

    public static int nGetNN(Context c) {
        // getDimension scales dp and sp values by the display metrics before the cast drops the
        // fraction, so the number depends on the resource's unit and the device.
        int nmString = Integer.valueOf((int) c.getApplicationContext().getResources().getDimension(R.dimen.and));
        return nmString;
    }

    public static String sGetPhoneSerialNumber() {
        // Above API 28 the value is built from hardware fields instead of being read. The string
        // is "35" followed by twelve digits, each a Build field's length mod 10, so a BOARD of
        // "abc" adds the digit 3. Its hash and the radio version's hash, or 35 when there is none,
        // form a UUID that stays the same as long as those fields do.
        if (android.os.Build.VERSION.SDK_INT > 28) {
            String m_szDevIDShort = "35" + //we make this look like a valid IMEI
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                    Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                    Build.USER.length() % 10;
            String serial;
            String getRadioVersion = android.os.Build.getRadioVersion();
            if (getRadioVersion != null) {
                serial = new UUID(m_szDevIDShort.hashCode(), getRadioVersion.hashCode()).toString();
            } else {
                serial = new UUID(m_szDevIDShort.hashCode(), 35L).toString();
            }
            Log.d("Device ID", serial);
            return serial;
        } else {
            String serial = "unknown";
            // On API 28 and below the serial is read only with the phone-state permission granted,
            // otherwise "unknown" is returned.
            if (new PermissionUtil(G9Application.mContext).checkIfAllPermissionsGranted(GPermissions.PHONE_STATE)) {
                serial = Build.getSerial();
            }
            return serial;

        }
    }

    public static String generateMachineKey(Context context) {

        // "unknown" is non-blank, so it is returned as the machine key; only a blank serial
        // reaches the empty fallback.
        String machineKey = sGetPhoneSerialNumber();
        if (!isNullOrEmpty(machineKey)) {
            return machineKey;
        }

        // No serial available, fall back to an empty key
        machineKey = "";

        return machineKey;
    }

    public static void handleAccountExpiredUpgradeCases(final BaseFragmentActivity activity, final G9Log log) {
        // Picks one upgrade path; the first matching branch wins. A multi-tenant account with an
        // id above 0, type "1" and a reseller that is not BrandedPartner opens the tenant's
        // upgrade page. A non-AOS reseller build without Google purchase shows an info dialog.
        // Admins go to the store or the web sign-in, and everyone else is told to contact their
        // admin.
        PlanInfoUtil planInfoUtil = new PlanInfoUtil(activity);
        UserInfoUtil userInfoUtil = new UserInfoUtil(activity);
        AccountInfoUtil accountInfoUtil = new AccountInfoUtil(activity);
        MultiTenantInfoUtil multiTenanInfo = new MultiTenantInfoUtil(activity);
        ResellerInfoUtil resellerInfoUtil = new ResellerInfoUtil(activity);


        // Check if IsMultiTenant flavor is enabled and user has multi-tenant info
        if (activity.getResources().getBoolean(R.bool.IsMultiTenant) && 
            multiTenanInfo.getMultiTenantId() > 0 && 
            multiTenanInfo.getMultiTenantType().equals("1") && 
            resellerInfoUtil.getResellerType() != ResellerType.BrandedPartner) {
            // Open upgrade URL in browser for multi-tenant users
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(multiTenanInfo.getUpgrade()));
            activity.startActivity(browserIntent);
        }
        else if (!AppUtil.isAOSFlavor() && activity.getResources().getBoolean(R.bool.IsReseller)
                && !activity.getResources().getBoolean(R.bool.enable_Google_Purchase)) {
            activity.ShowDialog(String.format(activity.getString(R.string.cosmic_upgrade_dialog_title)),
                    activity.getString(R.string.cosmic_upgrade_dialog_msg, AppResUtil.getAppName(activity))
                    , activity.getString(R.string.general_OK));
        } else if (userInfoUtil.getUsrIsAdmin()) {
            if (planInfoUtil.getPlanType() == Enumeration.AccountType.Home) {
                // Home-plan admins still in the initial wizard get StoreActivity; the rest get the
                // dashboard's store tab, brought to the front rather than stacked again.
                if (SharedPrefUtil.getUserRegistrationStatus(activity) == UserRegistrationStatus.StillAtInitialWizard)
                    activity.startActivity(new Intent(activity, StoreActivity.class));
                else {
                    Intent intent = new Intent(activity, DashboardActivity.class);
                    intent.putExtra("selected_tab_name", "StoreContainerFragment");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            } else {
                // For an expired non-Home account the dialog can't be cancelled. Upgrade opens the
                // web sign-in and then ends the process with System.exit(0), so nothing after that
                // call in the handler runs; sign-out restarts the app.
                if (new AccountInfoUtil(activity).getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) {
                    activity.ShowDialog("", activity.getString(R.string.status_AccountExpiredMessage)
                            , activity.getString(R.string.general_upgrade_now)
                            , activity.getString(R.string.signout), new onDialogListener() {
                                @Override
                                public void onPositiveClickListener(DialogFragment fragment) {
                                    WebViewUtil.show(activity, AppUtil.getServerDomainforWebURLs(activity) + "/signin");
                                    System.exit(0);
                                    super.onPositiveClickListener(fragment);
                                }

                                @Override
                                public void onNegativeClickListener(DialogFragment fragment) {
                                    restartApp(activity);
                                    super.onNegativeClickListener(fragment);

                                }
                            }, false);
                }
                // Runs for every non-Home admin, right after the expired-account dialog is shown
                // as well as when there is none.
                WebViewUtil.show(activity, AppUtil.getServerDomainforWebURLs(activity) + "/signin");
            }
        } else {
            activity.ShowDialog("", activity.getString(R.string.contact_account_admin), activity.getString(R.string.general_OK));
        }
    }

    public static void handleExceededMobileDevicesUpgrade(final BaseFragmentActivity activity, final G9Log log) {
        PlanInfoUtil planInfoUtil = new PlanInfoUtil(activity);
        AccountInfoUtil accountInfoUtil = new AccountInfoUtil(activity);

        // The same choices as handleAccountExpiredUpgradeCases, minus the multi-tenant branch, the
        // admin check and the expired-account dialog.
        if (!AppUtil.isAOSFlavor() && activity.getResources().getBoolean(R.bool.IsReseller)
                && !activity.getResources().getBoolean(R.bool.enable_Google_Purchase)) {
            activity.ShowDialog(String.format(activity.getString(R.string.cosmic_upgrade_dialog_title)),
                    activity.getString(R.string.cosmic_upgrade_dialog_msg, AppResUtil.getAppName(activity))
                    , activity.getString(R.string.general_OK));
        } else {
            if (planInfoUtil.getPlanType() == Enumeration.AccountType.Home) {
                if (SharedPrefUtil.getUserRegistrationStatus(activity) == UserRegistrationStatus.StillAtInitialWizard)
                    activity.startActivity(new Intent(activity, StoreActivity.class));
                else {
                    Intent intent = new Intent(activity, DashboardActivity.class);
                    intent.putExtra("selected_tab_name", "StoreContainerFragment");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            } else
                WebViewUtil.show(activity, AppUtil.getServerDomainforWebURLs(activity) + "/signin");
        }
    }

    public static G9DiscoverObject generateDiscoverObject(Context mContext, G9DiscoverObject object) {
        // The display name uses the file name and the last folder of its path. The drawable is
        // resolved last, after the name, and the same object is returned.
        object.setDisplayName(generateDisplayNameForRestoreOrDiscoverObject(mContext, object.getFileName(), getParentName(object.getFilePath())));
        object.getFileLocalPath(mContext);
        return resolveDiscoverDrawableID(object);
    }

    public static G9RestoreObject generateRestoreObject(Context mContext, final FileType mFileType, String mFileName, long fileSize, String phoneurl, String serverPath
            , String downloadLink, long mLastModifyDate, String mFindID, String mThumbURL, String mMthumbURL, String mPlayableTrackUrl
            , int mFileVersion, long fileAndroidFlags, boolean addToFavorites) {
        // Maps the type to a restore subclass; Documents and any type without its own case become
        // FileRB.
        G9RestoreObject restoreObject = null;
        switch (mFileType) {
            case Contacts:
                restoreObject = new ContactsRB();
                break;
            case Messages:
                restoreObject = new MessagesRB();
                break;
            case CallLog:
                restoreObject = new CallLogsRB();
                break;
            case Calendars:
                restoreObject = new CalendarsRB();
                break;
            case Photos:
                restoreObject = new PhotoRB();
                break;
            case Video:
                restoreObject = new VideoRB();
                break;
            case Music:
                restoreObject = new MusicRB();
                break;
            case FOLDER:
                restoreObject = new FolderRB();
                break;
            default:
                restoreObject = new FileRB();
                break;
        }

        restoreObject.setModificationDate(mLastModifyDate);
        restoreObject.setObjectName(mFileName);
        restoreObject.setObjectSize(fileSize);
        // The server path is set before the local path and display name below, because both are
        // derived from getServerPath.
        restoreObject.setServerPath(serverPath);
        restoreObject.setVersionNo(mFileVersion);
        restoreObject.setFileIDOnServer(mFindID);
        // Thumbnail and video URLs are stored the same way in both branches; only the download
        // link changes setter, setAOSDownloadLink when IsUnderAOS is set.
        if (mContext.getResources().getBoolean(R.bool.IsUnderAOS)) {
            restoreObject.setLargeThumbURL(mThumbURL);
            restoreObject.setMediumThumbURL(mMthumbURL);
            restoreObject.setVidURL(mPlayableTrackUrl);
            restoreObject.setAOSDownloadLink(downloadLink);
        } else {
            restoreObject.setLargeThumbURL(mThumbURL);
            restoreObject.setMediumThumbURL(mMthumbURL);
            restoreObject.setVidURL(mPlayableTrackUrl);
            restoreObject.setDownloadLink(downloadLink);
        }

        // A blank local path is derived from the server path; the result can be "" for a path
        // without a category segment.
        if (isNullOrEmpty(phoneurl))
            phoneurl = convertServerFilePathToLocalFilePath(mContext, restoreObject.getServerPath(), false);
        restoreObject.setLocalPath(phoneurl);

        restoreObject.setDisplayName(generateDisplayNameForRestoreOrDiscoverObject(mContext, restoreObject.getObjectName(), getParentName(restoreObject.getServerPath())));
        // The drawable is resolved after the object name is set, because the icon is chosen from
        // that name.
        restoreObject = resolveRestoreDrawableID(restoreObject);
        restoreObject.setFileFlags(fileAndroidFlags);
        restoreObject.setIsExportedType(isExportedType(mFileType));
        restoreObject.setFavorite(addToFavorites);
        return restoreObject;
    }

    public static G9RestoreObject generateRestoreObject(Context mContext, final FileType mFileType, String mFileName, long fileSize, String phoneurl, String serverPath
            , String downloadLink, long mLastModifyDate, String mFindID, String mThumbURL, String mMthumbURL, int mFileVersion, long fileAndroidFlags,
                                                        boolean addToFavorites) {
        // Same construction as the overload above, except no playable track URL is set.
        G9RestoreObject restoreObject = null;
        switch (mFileType) {
            case Contacts:
                restoreObject = new ContactsRB();
                break;
            case Messages:
                restoreObject = new MessagesRB();
                break;
            case CallLog:
                restoreObject = new CallLogsRB();
                break;
            case Calendars:
                restoreObject = new CalendarsRB();
                break;
            case Photos:
                restoreObject = new PhotoRB();
                break;
            case Video:
                restoreObject = new VideoRB();
                break;
            case Music:
                restoreObject = new MusicRB();
                break;
            case FOLDER:
                restoreObject = new FolderRB();
                break;
            default:
                restoreObject = new FileRB();
                break;
        }

        restoreObject.setModificationDate(mLastModifyDate);
        restoreObject.setObjectName(mFileName);
        restoreObject.setObjectSize(fileSize);
        restoreObject.setServerPath(serverPath);
        restoreObject.setVersionNo(mFileVersion);
        restoreObject.setFileIDOnServer(mFindID);

        if (mContext.getResources().getBoolean(R.bool.IsUnderAOS)) {
            restoreObject.setLargeThumbURL(mThumbURL);
            restoreObject.setMediumThumbURL(mMthumbURL);
            restoreObject.setAOSDownloadLink(downloadLink);
        } else {
            restoreObject.setLargeThumbURL(mThumbURL);
            restoreObject.setMediumThumbURL(mMthumbURL);
            restoreObject.setDownloadLink(downloadLink);
        }

        if (isNullOrEmpty(phoneurl))
            phoneurl = convertServerFilePathToLocalFilePath(mContext, restoreObject.getServerPath(), false);
        restoreObject.setLocalPath(phoneurl);
        restoreObject.setDisplayName(generateDisplayNameForRestoreOrDiscoverObject(mContext, restoreObject.getObjectName(), getParentName(restoreObject.getServerPath())));
        restoreObject = resolveRestoreDrawableID(restoreObject);
        restoreObject.setFileFlags(fileAndroidFlags);
        restoreObject.setIsExportedType(isExportedType(mFileType));
        restoreObject.setFavorite(addToFavorites);
        return restoreObject;
    }

    public static String removeFilePrefix(String path) {
        if (!isNullOrEmpty(path) && path.startsWith("file://"))
            path = path.replace("file://", "");
        return path;
    }

    public static FileType getFileTypeByServerPath(String serverPath) {
        // Checks the category prefix on either volume: 10 is Contacts, 30 Messages, 80 Calendars,
        // 20 CallLog and 999 Documents. Any other path, media categories included, is reported as
        // FOLDER.
        if (serverPath.startsWith("1" + File.separator + "10") || serverPath.startsWith("2" + File.separator + "10"))
            return FileType.Contacts;
        if (serverPath.startsWith("1" + File.separator + "30") || serverPath.startsWith("2" + File.separator + "30"))
            return FileType.Messages;
        if (serverPath.startsWith("1" + File.separator + "80") || serverPath.startsWith("2" + File.separator + "80"))
            return FileType.Calendars;
        if (serverPath.startsWith("1" + File.separator + "20") || serverPath.startsWith("2" + File.separator + "20"))
            return FileType.CallLog;
        if (serverPath.startsWith("1" + File.separator + "999") || serverPath.startsWith("2" + File.separator + "999"))
            return FileType.Documents;
        return FileType.FOLDER;
    }

    public static String generateDisplayNameForRestoreOrDiscoverObject(Context mContext, final String fileName, String serverPath) {
        // serverPath here receives a parent folder name from callers. A file "1" or "2" with no
        // parent gives the internal or external storage label. Known exported extensions give
        // their category label wherever they sit, so "x.jsonmessages" shows as messages. A numeric
        // child of a volume root gets its category label, so "50" under "1" gives Photos, and any
        // other name is returned as is.
        String localPathExtension = sGetFileExtension(fileName);
        String path = "";
        if (fileName.equals("1") && serverPath.equals("")) {
            return mContext.getString(R.string.general_internalStorage);
        } else if (fileName.equals("2") && serverPath.equals("")) {
            return mContext.getString(R.string.general_externalStorage);
        } else {
            if (localPathExtension.equals("contacts")) {
                path = mContext.getString(R.string.dataType_contacts);
            } else if (localPathExtension.equals("messages") || localPathExtension.equals("jsonmessages")) {
                path = mContext.getString(R.string.dataType_Messages);
            } else if (localPathExtension.equals("calllogs") || localPathExtension.equals("jsoncalllog")) {
                path = mContext.getString(R.string.dataType_CallLogs);
            } else if (localPathExtension.equals("calendar") || localPathExtension.equals("calendars")) {
                path = mContext.getString(R.string.dataType_calender);
            } else if (serverPath.equals("1") || serverPath.equals("2")) {
                switch (fileName) {
                    case "10":
                        path = mContext.getString(R.string.dataType_contacts);
                        break;
                    case "30":
                        path = mContext.getString(R.string.dataType_Messages);
                        break;
                    case "20":
                        path = mContext.getString(R.string.dataType_CallLogs);
                        break;
                    case "80":
                        path = mContext.getString(R.string.dataType_calender);
                        break;
                    case "50":
                        path = mContext.getString(R.string.dataType_Photos);
                        break;
                    case "60":
                        path = mContext.getString(R.string.dataType_Music);
                        break;
                    case "70":
                        path = mContext.getString(R.string.dataType_Videos);
                        break;
                    case "40":
                        path = mContext.getString(R.string.dataType_Documents);
                        break;
                    default:
                        path = fileName;
                        break;
                }
            } else {
                path = fileName;
            }
        }
        return path;
    }

    private static G9DiscoverObject resolveDiscoverDrawableID(G9DiscoverObject discoverObject) {

        String objectName = discoverObject.getFileName();
        if (discoverObject.getFileTypeEnum() == FileType.FOLDER) {
            discoverObject.setDrawableResId(R.drawable.ic_folder_pl_24dp);
        }
        if (objectName.equals("1")) {
            discoverObject.setDrawableResId(R.drawable.ic_storage_pl_24dp);
        } else if (objectName.equals("2")) {
            discoverObject.setDrawableResId(R.drawable.ic_sd_storage_pl_24dp);
        } else {
            switch (objectName) {
                case "10":
                    discoverObject.setDrawableResId(R.drawable.ic_perm_contact_calendar_pl_24dp);
                    break;
                case "30":
                    discoverObject.setDrawableResId(R.drawable.ic_message_pl_24dp);
                    break;
                case "80":
                    discoverObject.setDrawableResId(R.drawable.ic_event_pl_24dp);
                    break;
                case "20":
                    discoverObject.setDrawableResId(R.drawable.ic_phone_in_talk_pl_24dp);
                    break;
                case "50":
                    discoverObject.setDrawableResId(R.drawable.ic_photo_pl_24dp);
                    break;
                case "70":
                    discoverObject.setDrawableResId(R.drawable.ic_videocam_pl_24dp);
                    break;
                case "60":
                    discoverObject.setDrawableResId(R.drawable.ic_queue_music_pl_24dp);
                    break;
                case "40":
                    discoverObject.setDrawableResId(R.drawable.ic_insert_drive_file_pl_24dp);
                    break;
            }
        }
        return discoverObject;
    }

    private static G9RestoreObject resolveRestoreDrawableID(G9RestoreObject restoreObject) {

        String objectName = restoreObject.getObjectName();
        if (restoreObject.getFileType() == FileType.FOLDER) {
            restoreObject.setDrawableResId(R.drawable.ic_folder_pl_24dp);
        }
        if (objectName.equals("1")) {
            restoreObject.setDrawableResId(R.drawable.ic_storage_pl_24dp);
        } else if (objectName.equals("2")) {
            restoreObject.setDrawableResId(R.drawable.ic_sd_storage_pl_24dp);
        } else {
            switch (objectName) {
                case "10":
                    restoreObject.setDrawableResId(R.drawable.ic_perm_contact_calendar_pl_24dp_1);
                    break;
                case "30":
                    restoreObject.setDrawableResId(R.drawable.ic_message_pl_24dp_1);
                    break;
                case "20":
                    restoreObject.setDrawableResId(R.drawable.ic_phone_in_talk_pl_24dp_1);
                    break;
                case "80":
                    restoreObject.setDrawableResId(R.drawable.ic_calendars);
                    break;
                case "50":
                    restoreObject.setDrawableResId(R.drawable.ic_photo_pl_24dp_1);
                    break;
                case "70":
                    restoreObject.setDrawableResId(R.drawable.ic_videocam_pl_24dp_1);
                    break;
                case "60":
                    restoreObject.setDrawableResId(R.drawable.ic_queue_music_pl_24dp_1);
                    break;
                case "40":
                    restoreObject.setDrawableResId(R.drawable.ic_insert_drive_file_pl_24dp_1);
                    break;
            }
        }
        return restoreObject;
    }


    public static int getCategoryColor(FileType fileType) {
        // Returns a colour resource id, not a colour value; Messages and every other unlisted type
        // use category_Other.
        switch (fileType) {
            case Contacts:
                return R.color.category_Contacts;
            case CallLog:
                return R.color.category_Callogs;
            case Calendars:
                return R.color.category_Calenders;
            case Photos:
                return R.color.category_Photos;
            case Video:
                return R.color.category_Videos;
            case Music:
                return R.color.category_Music;
            case Documents:
                return R.color.category_Documents;
            default:
                return R.color.category_Other;
        }
    }

    public static void showHidePasswordText(TextInputEditText passwordText) {
        // An empty or whitespace-only field is left untouched.
        if (isNullOrEmpty(passwordText.getText().toString()))
            return;

        // Toggles between hidden and visible password; any other input type becomes a hidden
        // password. The selection is then moved to the end so the cursor stays after the last
        // character.
        if (passwordText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordText.setSelection(passwordText.getText().length());
    }

    public static String sGetLastBackupTime(Context mContext, long lastBackupTime) {
        // Values at or below 1420070400 are shown as not available.
        if (lastBackupTime <= 1420070400L) {
            return mContext.getString(R.string.nowNotAvailable);
        }
        // The absolute difference is used, so a future time is bucketed the same way. Under 1
        // minute gives "just now", 45 minutes gives "45" plus Min_ago, and 1 to 24 whole hours use
        // Hours_ago. 25 to 48 hours show whole days (30 hours gives 1 day), and anything older
        // shows the locale date.
        long minutes = Math.abs(System.currentTimeMillis() - lastBackupTime) / 60000L;
        long hours = minutes / 60L;
        long days = hours / 24L;
        if (hours == 0L) {
            if (minutes == 0L) {
                return String.valueOf(mContext.getResources().getString(R.string.just_now));
            }
            return String.valueOf(minutes + mContext.getResources().getString(R.string.Min_ago));
        }
        if (hours >= 1L && hours <= 24L) {
            return String.valueOf(hours + mContext.getResources().getString(R.string.Hours_ago));
        }
        if (hours > 24L && hours <= 48L) {
            return String.valueOf(days + mContext.getResources().getString(R.string.Days_ago));
        }
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        Calendar calendar = Calendar.getInstance();
        calendar.set(1970, 1, 1, 0, 0);
        calendar.setTimeInMillis(lastBackupTime);
        return dateFormat.format(calendar.getTime());
    }

    public static boolean copyFile(final OutputStream arrOut, final InputStream arrIn) {
        // No progress listener.
        return copyFile(arrOut, arrIn, null);
    }

    public static boolean copyFile(final OutputStream arrOut, final InputStream arrIn, DataStorage.OnCopyListener onCopyListener) {
        // Copies in 16 KB chunks and reports start, one progress event per chunk with its byte
        // count, and success or failure. A 40 KB stream read in full chunks reports 16384, 16384
        // and 8192. Both streams are closed in finally whatever happens, so the caller must not
        // use them afterwards.
        boolean isSuccess = false;
        try {
            int length = 0;
            if (onCopyListener != null)
                onCopyListener.onCopyStarted();
            final byte[] BUFFER = new byte[1024 * 16];
            // A read of 0 ends the copy just like end of stream.
            while ((length = arrIn.read(BUFFER)) > 0) {
                arrOut.write(BUFFER, 0, length);
                if (onCopyListener != null)
                    onCopyListener.onUpdateProgress(length);
            }
            isSuccess = true;
            if (onCopyListener != null)
                onCopyListener.onCopySuccess();

        } catch (Exception e) {
            if (onCopyListener != null) {
                onCopyListener.onCopyFailed();
            }
        } finally {
            if (arrIn != null) {
                try {
                    arrIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (arrOut != null) {
                try {
                    arrOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }


    // Builds a DocumentFile for a tree Uri through the hidden TreeDocumentFile constructor
    public static DocumentFile getSubTree(Context context, Uri uri) {
        // Any reflection failure ends in a RuntimeException with an empty message, so callers
        // never receive null from this method.
        try {
            String classString = "androidx.documentfile.provider.TreeDocumentFile";
            Class<?> clazz = Class.forName(classString);
            Constructor<?> constructor = clazz.getDeclaredConstructor(DocumentFile.class, Context.class, Uri.class);
            constructor.setAccessible(true);
            return (DocumentFile) constructor.newInstance(null, context, uri);
        } catch (Exception e) {
        }

        throw new RuntimeException("");
    }

    public static boolean copyFile(Context mContext, File arrIn, File arrOut) throws Exception {
        // No progress listener.
        return copyFile(mContext, arrIn, arrOut, null);
    }

    public static boolean copyFile(Context mContext, File arrIn, File arrOut, DataStorage.OnCopyListener onCopyListener) throws Exception {
        // Directories are refused with an Exception before any stream is opened.
        if (arrIn.isDirectory() || arrOut.isDirectory())
            throw new Exception("source and destination must not be folders");
        InputStream in = null;
        OutputStream out = null;
        try {
            // The first storage path marks the volume reached through java.io; every other path
            // goes through the document tree saved by the user.
            String primaryPath = DataStorage.getStoragePaths(mContext).get(0);
            if (arrIn.getPath().startsWith(primaryPath)) {
                // A missing source gets its parent folders created, and FileInputStream then
                // fails; the exception is caught and false is returned.
                if (!arrIn.exists()) {
                    arrIn.getParentFile().mkdirs();
                }
                in = new FileInputStream(arrIn);
            } else {
                //Storage Access Framework
                DocumentFile sourceDocument = getDocumentFileFromFile(mContext, arrIn);
                in = mContext.getContentResolver().openInputStream(sourceDocument.getUri());
            }

            if (arrOut.getPath().startsWith(primaryPath)) {
                if (!arrOut.exists()) {
                    arrOut.getParentFile().mkdirs();
                }
                out = new FileOutputStream(arrOut);
            } else {
                //Storage Access Framework
                DocumentFile targetDocument = getDocumentFileFromFile(mContext, arrOut);
                // getDocumentFileFromFile creates the target document, and any missing folders,
                // when they do not exist yet.
                out = mContext.getContentResolver().openOutputStream(targetDocument.getUri());
            }

            if (in != null && out != null) {
                // On this path the stream copy closes both streams itself.
                return copyFile(out, in, onCopyListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a failure or a null stream; closes whatever was opened and reports false.
        closeRes(in);
        closeRes(out);
        return false;
    }


    public static DocumentFile getDocumentFileFromFile(Context mContext, File file) {
        try {
            // Resolves a file path to a document under the saved tree. Any failure, such as no
            // saved tree, gives null.
            DocumentFile outDocument = DocumentFile.fromTreeUri(mContext, getTreeUri(mContext));
            String filePath = file.getPath();
            ArrayList<String> arlPaths = DataStorage.getStoragePaths(mContext);
            // The second storage path is stripped so the rest is relative to the tree root. With
            // [/storage/emulated/0, /storage/ABCD-1234], the file
            // /storage/ABCD-1234/DCIM/Cam/x.jpg becomes "/DCIM/Cam/x.jpg". This only lines up when
            // the saved tree is the root of that second volume.
            if (arlPaths.size() > 1 && !isNullOrEmpty(arlPaths.get(1))) {
                filePath = filePath.replace(arlPaths.get(1), "");
            }

            String[] paths = filePath.split("\\/");

            // Walks every segment except the last, skipping the empty one before the leading '/'.
            // Folders are matched case-insensitively and created when missing, so the chain always
            // reaches the parent.
            for (int i = 0; i < paths.length - 1; i++) {
                String folder = paths[i];
                if (folder.equals(""))
                    continue;
                boolean foundFolder = false;
                DocumentFile[] arrOutList = outDocument.listFiles();
                for (int j = 0; j < arrOutList.length; j++) {
                    if (arrOutList[j].isDirectory() && arrOutList[j].getName().equalsIgnoreCase(folder)) {
                        outDocument = arrOutList[j];
                        foundFolder = true;
                        break;
                    }
                }
                if (!foundFolder)
                    outDocument = outDocument.createDirectory(folder);
            }

            if (outDocument.findFile(file.getName()) != null)
                return outDocument.findFile(file.getName());
            else
                return outDocument.createFile("*/*", file.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    public static boolean isExportedTypeByServerPath(String serverPath) {
        // True for categories 10, 30, 80 and 20 on either volume, as prefixes, so "2/30/thread1"
        // is included.
        return serverPath.startsWith("1" + File.separator + "10") || serverPath.startsWith("2" + File.separator + "10")
                || serverPath.startsWith("1" + File.separator + "30") || serverPath.startsWith("2" + File.separator + "30")
                || serverPath.startsWith("1" + File.separator + "80") || serverPath.startsWith("2" + File.separator + "80")
                || serverPath.startsWith("1" + File.separator + "20") || serverPath.startsWith("2" + File.separator + "20");
    }

    public static ArrayList<GPermissions> getPermissionsByServerPath(String serverPath) {
        // Adds one permission per matched category and always ends with STORAGE_PERMISSION, so
        // "2/30/x" gives [SMS, STORAGE] and a photo path gives [STORAGE].
        ArrayList<GPermissions> arlRequiredPermissions = new ArrayList<>();
        if (serverPath.startsWith("1" + File.separator + "10") || serverPath.startsWith("2" + File.separator + "10"))
            arlRequiredPermissions.add(GPermissions.CONTACTS_PERMISSION);
        if (serverPath.startsWith("1" + File.separator + "30") || serverPath.startsWith("2" + File.separator + "30")) {
            arlRequiredPermissions.add(GPermissions.SMS_PERMISSION);
        }
        if (serverPath.startsWith("1" + File.separator + "80") || serverPath.startsWith("2" + File.separator + "80")) {
            // Calendars need no extra permission
        }
        if (serverPath.startsWith("1" + File.separator + "20") || serverPath.startsWith("2" + File.separator + "20"))
            arlRequiredPermissions.add(GPermissions.CALL_LOG_PERMISSION);


        arlRequiredPermissions.add(GPermissions.STORAGE_PERMISSION);
        return arlRequiredPermissions;

    }

    public static ArrayList<GPermissions> getPermissionByFileType(FileType fileType) {

        // The by-type counterpart of getPermissionsByServerPath; Calendars and media types get
        // only STORAGE_PERMISSION.
        ArrayList<GPermissions> arlRequiredPermissions = new ArrayList<>();
        switch (fileType) {
            case Contacts:
                arlRequiredPermissions.add(GPermissions.CONTACTS_PERMISSION);
                break;
            case Messages:
                arlRequiredPermissions.add(GPermissions.SMS_PERMISSION);
                break;
            case CallLog:
                arlRequiredPermissions.add(GPermissions.CALL_LOG_PERMISSION);
                break;
        }
        arlRequiredPermissions.add(GPermissions.STORAGE_PERMISSION);
        return arlRequiredPermissions;

    }

    public static boolean isSmsRestoreObject(String serverFilePath) {
        // Category 30 on either volume.
        boolean result = serverFilePath.startsWith("1" + File.separator + "30") || serverFilePath.startsWith("2" + File.separator + "30");

        return result;
    }

    public static String sGetScheduleRunningTime(Context mContext) {
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        long nextScheduleTime;
        // In On_Schedule mode the next run uses the repeat-day interval; otherwise an interval of
        // 0 is passed. A result of 0 means no run is known and is shown as the current time.
        if (BackupControlUtil.getAutoUploadStatus(mContext) == Enumeration.AutoUploadStatus.On_Schedule) {
            nextScheduleTime = ScheduleTimeUtil.getNextScheduleTime(mContext, ScheduleTimeUtil.getNextRepeatDayInterval(mContext));
        } else {
            nextScheduleTime = ScheduleTimeUtil.getNextScheduleTime(mContext, 0L);
        }
        long runningTime = nextScheduleTime == 0L ? new Date().getTime() : nextScheduleTime;
        Date runningDate = new Date(runningTime);
        // Show only the time when the run falls on today's day of month
        if (runningDate.getDate() == new Date().getDate()) {
            return timeFormat.format(runningDate);
        }
        return dateFormat.format(runningDate);
    }

    public static long generateFileAndroidFlags(FileInfo fileInfo, boolean flagEnabled) {
        // Only photos and videos can carry the flag; for them the result is 1 when enabled and 0
        // otherwise.
        if (fileInfo.getFileType() != FileType.Photos && fileInfo.getFileType() != FileType.Video) {
            return 0L;
        }
        return flagEnabled ? 1L : 0L;
    }

    public static int convertValue(Context mContext, int value) {
        // Same dp-to-px conversion as convertDPToPX, truncating to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public static Uri getTreeUri(Context mContext) {
        // A blank stored value gives null, which getDocumentFileFromFile and hasExternalPermission
        // treat as no tree access.
        String externalSDCardURI = SharedPrefUtil.getExternalSDCardURI(mContext);
        if (!isNullOrEmpty(externalSDCardURI)) {
            return Uri.parse(externalSDCardURI);
        }
        return null;
    }

    public static String getFullPathFromTreeUri(Context mContext, Uri treeUri) {
        // Turns a tree Uri whose id is "volume:path" into a file path. With tree id
        // "primary:DCIM/Camera" and a primary volume at /storage/emulated/0, the result is
        // "/storage/emulated/0/DCIM/Camera". A volume that cannot be found gives "/".
        if (treeUri == null)
            return null;

        String volumePath = getVolumePath(mContext, getVolumeIdFromTreeUri(treeUri));
        if (volumePath == null)
            return File.separator;
        if (volumePath.endsWith(File.separator))
            volumePath = volumePath.substring(0, volumePath.length() - 1);

        // An id such as "1A2B-3C4D:" has no path part after split drops the trailing empty string,
        // so "/" comes back, is trimmed to "", and the volume path alone is returned.
        String documentPath = getDocumentPathFromTreeUri(treeUri);
        if (documentPath.endsWith(File.separator))
            documentPath = documentPath.substring(0, documentPath.length() - 1);

        if (documentPath != null && documentPath.length() > 0) {
            if (documentPath.startsWith(File.separator))
                return volumePath + documentPath;
            volumePath = volumePath + File.separator + documentPath;
        }
        return volumePath;
    }

    private static String getVolumePath(Context mContext, String volumeId) {
        // Reads the volume list through reflection, since StorageVolume.getPath is not public API.
        // The id "primary" matches the primary volume, and other ids match a volume's UUID. Any
        // reflection failure gives null.
        try {
            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getUuid = storageVolumeClass.getMethod("getUuid");
            Method getPath = storageVolumeClass.getMethod("getPath");
            Method isPrimary = storageVolumeClass.getMethod("isPrimary");
            Object volumes = getVolumeList.invoke(storageManager);
            int length = Array.getLength(volumes);
            for (int i = 0; i < length; i++) {
                Object storageVolume = Array.get(volumes, i);
                String uuid = (String) getUuid.invoke(storageVolume);
                if ((Boolean) isPrimary.invoke(storageVolume) && "primary".equals(volumeId))
                    return (String) getPath.invoke(storageVolume);
                if (uuid != null && uuid.equals(volumeId))
                    return (String) getPath.invoke(storageVolume);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String getVolumeIdFromTreeUri(Uri treeUri) {
        // The part before the first ':' of the tree document id.
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        if (split.length > 0)
            return split[0];
        return null;
    }

    private static String getDocumentPathFromTreeUri(Uri treeUri) {
        // The part after the first ':'; when there is none, "/" is returned.
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        if (split.length >= 2 && split[1] != null)
            return split[1];
        return File.separator;
    }

    public static boolean hasExternalPermission(Context mContext) {
        // True only when a saved tree Uri exists and the provider reports it writable.
        Uri treeUri = AppUtil.getTreeUri(mContext);
        return treeUri != null && !isNullOrEmpty(treeUri.toString())
                && DocumentFile.fromTreeUri(mContext, treeUri).canWrite();
    }

    public static String getServiceNameByType(BaseFragmentActivity activity, BasesServicesUtils.ServiceType serviceType) {
        // Localized service labels; any other service type gives "".
        switch (serviceType) {
            case Facebook:
                return activity.getString(R.string.name_facebook);
            case DropBox:
                return activity.getString(R.string.name_drop_box);
            case Box:
                return activity.getString(R.string.name_box);
            case OneDrive:
                return activity.getString(R.string.name_one_drive);
            case Instagram:
                return activity.getString(R.string.name_instagram);
            case GoogleDrive:
                return activity.getString(R.string.name_google_drive);
            default:
                return "";
        }
    }

    public static int getColor(Context mContext, int resColor) {
        // resColor must be a theme attribute id, not a colour resource. An attribute the theme
        // can't resolve leaves the fresh TypedValue's data at 0, so 0 is returned.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        theme.resolveAttribute(resColor, typedValue, true);
        return typedValue.data;
    }

    public static void sendOpenIntent(Context mContext, String url) {
        // With no activity to handle the Uri, startActivity throws ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(browserIntent);
    }

    public static String convertServerFilePathToLocalFilePath(Context mContext, String path, boolean isClickOnNotification) {
        // Drops the volume and category segments and maps the rest onto a device folder:
        // "1/50/DCIM/a.jpg" becomes the internal storage path plus "/DCIM/a.jpg". A path with no
        // second '/', such as "1/50", gives "".
        String filePath = "";
        int firstDashIndex = path.indexOf("/");
        int secondDashIndex = path.indexOf("/", firstDashIndex + 1);
        if (secondDashIndex > 0) {
            // The remainder must not climb above its starting folder: "1/50/../../x" gives ""
            // while "1/50/a/../b" is allowed.
            if (!staysInsideFolder(path.substring(secondDashIndex))) {
                return filePath;
            }
            if (path.startsWith("1" + "/")) {
                filePath = DataStorage.getInternalSdcardPath(mContext) + path.substring(secondDashIndex);
                return filePath;
            } else {
                // Because && binds tighter than ||, this reads as: no external card path, OR (no
                // tree permission AND not opened from a notification). In that case volume-2 files
                // go under a folder in internal storage named by the zoolz_external_folder_name
                // resource; otherwise they go to the card.
                if (isNullOrEmpty(DataStorage.getExternalSdcardPath(mContext)) || (!AppUtil.hasExternalPermission(mContext)) && !isClickOnNotification) {
                    if (secondDashIndex > 0) {
                        filePath = DataStorage.getInternalSdcardPath(mContext) + File.separator + mContext.getString(R.string.zoolz_external_folder_name) + path.substring(secondDashIndex);
                    }
                } else {
                    if (secondDashIndex > 0)
                        filePath = DataStorage.getExternalSdcardPath(mContext) + path.substring(secondDashIndex);
                }
            }

        }

        return filePath;
    }

    private static boolean staysInsideFolder(String relativePath) {
        // Counts depth segment by segment, ignoring empty and "." segments, and fails as soon as
        // ".." would go above the start. "/a/../b" stays at depth 1 or less and passes; "/../x"
        // drops to -1 and fails.
        int depth = 0;
        for (String segment : relativePath.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                if (--depth < 0) {
                    return false;
                }
            } else {
                depth++;
            }
        }
        return true;
    }

    public static void handleConnectivityChanges(Context mContext, Class mClass) {
        G9Log log = G9Log.getInstance(mContext, mClass);
        log.Log("Connectivity Receiver onReceive was called ...");
        // The two checks are independent: a logged-in user gets a dashboard status broadcast, and
        // with connectivity a paused backup is resumed.
        if (isLoggedInUser(mContext)) {
            log.Log("Connectivity Receiver: User is Logged In ...");
            UIBroadcastReceiver.getInstance(mContext).sendDashboardStatus();
        }
        if (AppUtil.isInternetConnectionsAvailble(mContext)) {
            log.Log("Connectivity Receiver: Internet Available :: Attempting to start backup ...");
            BackupControlUtil.resumeBackupServiceIfPause(mContext);
        }
    }

    public static Boolean isFreeUser(Context mContext) {
        PlanInfoUtil planInfoUtil = new PlanInfoUtil(mContext);
        // MSP, Reseller and BusinessAffiliatesPhotographic plans are never free, even on a trial;
        // otherwise Trial and Free frequencies are free.
        if (planInfoUtil.getPlanType() == Enumeration.AccountType.MSP || planInfoUtil.getPlanType() == AccountType.Reseller || planInfoUtil.getPlanType() == AccountType.BusinessAffiliatesPhotographic)
            return false;
        else if (planInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Trial || planInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Free)
            return true;

        return false;
    }

    public static Boolean canShowingTheAds(Context mContext) {
        // With the resource flag off, ads are off. With APP_FLAVOR as declared, isAOSBoxHomeFlavor
        // is false and isIntelligentFlavor is true, so a true flag is settled by
        // isAdsEnabledForBigMind.
        boolean adsEnabledResource = mContext.getResources().getBoolean(R.bool.enable_Ads);
        android.util.Log.d("AppOpenAdManager", "canShowingTheAds() called - enable_Ads resource: " + adsEnabledResource);
        android.util.Log.d("BIGMIND_ADS_DEBUG", "canShowingTheAds() called - enable_Ads from flavor: " + adsEnabledResource);
        
        // For AOSBoxHome and Intelligent/BigMind flavors, check AccountFlags
        if (adsEnabledResource && isAOSBoxHomeFlavor()) {
            boolean adsEnabledViaFlags = isAdsEnabledForAOSBoxHome(mContext);
            android.util.Log.d("AppOpenAdManager", "AOSBoxHome flavor - AccountFlags ads enabled: " + adsEnabledViaFlags);
            return adsEnabledViaFlags;
        }
        
        if (adsEnabledResource && isIntelligentFlavor()) {
            android.util.Log.d("BIGMIND_ADS_DEBUG", "BigMind flavor detected - calling isAdsEnabledForBigMind()");
            boolean adsEnabledViaFlags = isAdsEnabledForBigMind(mContext);
            android.util.Log.d("AppOpenAdManager", "BigMind flavor - AccountFlags ads enabled: " + adsEnabledViaFlags);
            android.util.Log.d("BIGMIND_ADS_DEBUG", "canShowingTheAds() final result for BigMind: " + adsEnabledViaFlags);
            return adsEnabledViaFlags;
        }
        
        return adsEnabledResource;
    }
    
    /**
     * Check if ads are enabled for AOSBoxHome/AOSBox flavor based on AccountFlags
     * @param context Application context
     * @return true if IsAdsEnabled flag is set in AccountFlags
     */
    public static boolean isAdsEnabledForAOSBoxHome(Context context) {
        // Parses AccountFlags as a decimal long and tests the IsAdsEnabled bit with AND. If that
        // flag's value were 4, flags of 6 (binary 110) would give 4 and ads on, and flags of 3
        // would give 0 and ads off. Null, empty or non-numeric text turns ads off.
        try {
            AccountInfoUtil accountInfoUtil = new AccountInfoUtil(context);
            String accountFlagsStr = accountInfoUtil.getaccAccountFlags();
            android.util.Log.d("AOSBoxHome", "isAdsEnabledForAOSBoxHome() - AccountFlags string: " + accountFlagsStr);
            
            if (accountFlagsStr != null && !accountFlagsStr.isEmpty()) {
                long accountFlags = Long.parseLong(accountFlagsStr);
                long isAdsEnabledFlag = Enumeration.AccountFlags.IsAdsEnabled.getValue();
                
                // Ads are enabled when the IsAdsEnabled bit is set
                boolean result = (accountFlags & isAdsEnabledFlag) != 0;
                
                android.util.Log.d("AOSBoxHome", "AccountFlags: " + accountFlags + ", IsAdsEnabled flag: " + isAdsEnabledFlag + ", Result: " + result);
                return result;
            } else {
                android.util.Log.d("AOSBoxHome", "AccountFlags is null or empty - ads disabled by default");
                // If no flags set, default to disabled
                return false;
            }
        } catch (Exception ex) {
            android.util.Log.e("AOSBoxHome", "Error checking ads flag for AOSBoxHome", ex);
            // On error, default to disabled
            return false;
        }
    }
    
    /**
     * Check if ads are enabled for Intelligent/BigMind flavor.
     * Ads are only shown to free users; paid users never see ads regardless of AccountFlags.
     * @param context Application context
     * @return true only if user is free AND AccountFlags indicate ads enabled
     */
    public static boolean isAdsEnabledForBigMind(Context context) {
        // Paid users are rejected before AccountFlags is read, so a paid account with the ads bit
        // set still gets false. Null, empty and non-numeric flags each return false through their
        // own logged path.
        android.util.Log.d("BIGMIND_ADS_DEBUG", "========== isAdsEnabledForBigMind START ==========");
        
        PlanInfoUtil planInfoUtil = new PlanInfoUtil(context);
        AccountInfoUtil accountInfoUtil = new AccountInfoUtil(context);
        
        // Log user info
        UserInfoUtil userInfoUtil = new UserInfoUtil(context);
        android.util.Log.d("BIGMIND_ADS_DEBUG", "User Email: " + userInfoUtil.getUsrEmail());
        android.util.Log.d("BIGMIND_ADS_DEBUG", "Account Type: " + planInfoUtil.getPlanType());
        android.util.Log.d("BIGMIND_ADS_DEBUG", "Plan SubFreq: " + planInfoUtil.getPlanSubFreq());
        
        // FIRST: Check if user is FREE - Free users CAN see ads (if AccountFlags allows)
        // Paid users should NEVER see ads
        boolean isFreeUser = isFreeUser(context);
        android.util.Log.d("BIGMIND_ADS_DEBUG", "Is Free User: " + isFreeUser);
        
        if (!isFreeUser) {
            // Paid user detected - hide ads immediately regardless of AccountFlags
            android.util.Log.d("BIGMIND_ADS_DEBUG", "RESULT: Paid user detected - ads DISABLED");
            android.util.Log.d("BIGMIND_ADS_DEBUG", "========== isAdsEnabledForBigMind END (returning false) ==========");
            return false;
        }
        
        android.util.Log.d("BIGMIND_ADS_DEBUG", "User is FREE - checking AccountFlags from server...");
        
        // SECOND: Free user - now check AccountFlags to allow/disallow ads
        try {
            String accountFlagsStr = accountInfoUtil.getaccAccountFlags();
            android.util.Log.d("BIGMIND_ADS_DEBUG", "AccountFlags string from server: '" + accountFlagsStr + "'");
            
            if (accountFlagsStr == null) {
                android.util.Log.d("BIGMIND_ADS_DEBUG", "AccountFlags is NULL");
                android.util.Log.d("BIGMIND_ADS_DEBUG", "RESULT: Free user but AccountFlags is NULL - ads DISABLED by default");
                android.util.Log.d("BIGMIND_ADS_DEBUG", "========== isAdsEnabledForBigMind END (returning false) ==========");
                return false;
            }
            
            if (accountFlagsStr.isEmpty()) {
                android.util.Log.d("BIGMIND_ADS_DEBUG", "AccountFlags is EMPTY string");
                android.util.Log.d("BIGMIND_ADS_DEBUG", "RESULT: Free user but AccountFlags is EMPTY - ads DISABLED by default");
                android.util.Log.d("BIGMIND_ADS_DEBUG", "========== isAdsEnabledForBigMind END (returning false) ==========");
                return false;
            }
            
            // Parse AccountFlags and check the IsAdsEnabled flag
            long accountFlags = Long.parseLong(accountFlagsStr);
            android.util.Log.d("BIGMIND_ADS_DEBUG", "AccountFlags parsed value: " + accountFlags);
            android.util.Log.d("BIGMIND_ADS_DEBUG", "AccountFlags in binary: " + Long.toBinaryString(accountFlags));
            
            long isAdsEnabledFlag = Enumeration.AccountFlags.IsAdsEnabled.getValue();
            android.util.Log.d("BIGMIND_ADS_DEBUG", "IsAdsEnabled flag value: " + isAdsEnabledFlag);
            android.util.Log.d("BIGMIND_ADS_DEBUG", "IsAdsEnabled flag in binary: " + Long.toBinaryString(isAdsEnabledFlag));
            
            // Use bitwise AND to check if the IsAdsEnabled bit is set
            long bitwiseResult = accountFlags & isAdsEnabledFlag;
            boolean result = bitwiseResult != 0;
            
            android.util.Log.d("BIGMIND_ADS_DEBUG", "Bitwise AND result: " + bitwiseResult);
            android.util.Log.d("BIGMIND_ADS_DEBUG", "Is IsAdsEnabled bit set: " + result);
            android.util.Log.d("BIGMIND_ADS_DEBUG", "RESULT: Free user with AccountFlags - ads " + (result ? "ENABLED" : "DISABLED"));
            android.util.Log.d("BIGMIND_ADS_DEBUG", "========== isAdsEnabledForBigMind END (returning " + result + ") ==========");
            
            return result;
        } catch (NumberFormatException ex) {
            android.util.Log.e("BIGMIND_ADS_DEBUG", "ERROR: Failed to parse AccountFlags as number", ex);
            android.util.Log.d("BIGMIND_ADS_DEBUG", "RESULT: Error parsing AccountFlags - ads DISABLED by default");
            android.util.Log.d("BIGMIND_ADS_DEBUG", "========== isAdsEnabledForBigMind END (returning false) ==========");
            return false;
        } catch (Exception ex) {
            android.util.Log.e("BIGMIND_ADS_DEBUG", "ERROR: Unexpected error checking ads flag", ex);
            android.util.Log.d("BIGMIND_ADS_DEBUG", "RESULT: Unexpected error - ads DISABLED by default");
            android.util.Log.d("BIGMIND_ADS_DEBUG", "========== isAdsEnabledForBigMind END (returning false) ==========");
            return false;
        }
    }

    public static Boolean isHomePlan(Context mContext) {
        // Only the Home plan type counts.
        PlanInfoUtil planInfoUtil = new PlanInfoUtil(mContext);
        if (planInfoUtil.getPlanType() == Enumeration.AccountType.Home) return true;
        return false;
    }


    public static boolean canBackup(Context context) {
        // Backup needs a user who is not search-only, backup turned on for this device, an account
        // that is not expired, machine-deleted or machine-suspended, and a machine that is neither
        // suspended nor archived.
        UserInfoUtil userInfoUtil = new UserInfoUtil(context);
        AccountInfoUtil accountInfoUtil = new AccountInfoUtil(context);
        MachineInfoUtil machineInfoUtil = new MachineInfoUtil(context);

        if (!userInfoUtil.getIsSearchOnly() && SharedPrefUtil.isCurrentDeviceBackupActivated(context)
                && accountInfoUtil.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED
                && accountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_DELETED
                && machineInfoUtil.getMchStatus() != Enumeration.MachineStatus.Suspend
                && machineInfoUtil.getMchStatus() != Enumeration.MachineStatus.Archive
                && accountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_SUSPENDED)
            return true;
        return false;
    }

    public static boolean canPurchase(Context context) {

        UserInfoUtil userInfoUtil = new UserInfoUtil(context);
        AccountInfoUtil accountInfoUtil = new AccountInfoUtil(context);
        MachineInfoUtil machineInfoUtil = new MachineInfoUtil(context);
        PlanInfoUtil planInfoUtil = new PlanInfoUtil(context);


        // Purchase needs Google purchase turned on in resources, a Home plan, an account that is
        // not suspended, a machine that is not suspended, and an admin user.
        if (context.getResources().getBoolean(R.bool.enable_Google_Purchase) &&
                (planInfoUtil.getPlanType() == Enumeration.AccountType.Home
                        && accountInfoUtil.getAccountStatus() != AccountStatus.Account_Suspended
                        && machineInfoUtil.getMchStatus() != Enumeration.MachineStatus.Suspend
                        && userInfoUtil.getUsrIsAdmin()))

            return true;
        return false;
    }

    public static int getScreenSize(Context mCon, boolean justWidth) {
        // Reads resource display metrics, so any context works, unlike getScreenWidth and
        // getScreenHeight.
        DisplayMetrics metrics = mCon.getResources().getDisplayMetrics();

        return justWidth ? metrics.widthPixels : metrics.heightPixels;
    }

    public static boolean isDevicePluggedIn(Context mContext) {
        G9Log log = G9Log.getInstance(mContext, AppUtil.class);
        log.Log("------- Schedule :: isDevicePluggedIn :: Start");
        Intent intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // With no battery intent the device is treated as plugged in, so charging-gated work is
        // not blocked.
        if (intent == null) {
            log.Log("------- Schedule :: isDevicePluggedIn :: Intent == null");
            return true;
        }


        // Are we charging / charged?
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        log.Log("------- Schedule :: isDevicePluggedIn :: plugged = " + plugged);

        int chargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        log.Log("------- Schedule :: isDevicePluggedIn :: chargingStatus = " + chargingStatus);

        // AC, USB or wireless power counts as plugged; a status of charging or full counts as
        // charging, so a full battery alone passes. The stored SharedPrefUtil flag can also force
        // true.
        boolean isPlugged = (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);

        boolean isCharging = (chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargingStatus == BatteryManager.BATTERY_STATUS_FULL);

        return (isPlugged || isCharging || SharedPrefUtil.getIsDevicePluggedIn(mContext));

    }

    public static String generateRandomGUID() {
        // A random UUID as 32 uppercase hex digits with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static void checkAndHandleHuaweiProtectedApps(final Context mContext) {
        // Shows a one-time hint about the system manager's protected-apps screen. It shows again
        // when the last backup is 5 or more days old, and never after the user ticks "don't show
        // again". Days use integer division, so 5.9 days counts as 5, and a last backup date of 0
        // always gives enough days. mContext must be an Activity so the AlertDialog can be shown.
        if (SharedPrefUtil.getIsHuaweiDontShowAgain(mContext)) return; //if the user clicked don't show again
        if (!isAOSFlavor() && !isIntelligentFlavor()) return;   //only for AOS and intelligent flavors
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        if (isCallable(mContext, intent)) {
            long lastBackupDate = DBManager.getInstance(mContext).getLastBackupDate();
            long days = (System.currentTimeMillis() - lastBackupDate) / (24 * 60 * 60 * 1000);
            if (!SharedPrefUtil.getIsHuaweiMsgShowed(mContext) || days >= 5) {
                AppCompatCheckBox checkBox = new AppCompatCheckBox(mContext);
                checkBox.setText(mContext.getString(R.string.general_dont_show_again));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox stores the opt-out as soon as it changes, even if the
                        // dialog is then cancelled.
                        SharedPrefUtil.setHuaweiDontShowAgain(mContext, isChecked);
                    }
                });

                new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(mContext.getString(R.string.general_huawei_protected_apps))
                        .setMessage(String.format(mContext.getString(R.string.huawei_protected_apps_message), AppResUtil.getAppName(mContext)))
                        .setView(checkBox)
                        .setPositiveButton(mContext.getString(R.string.general_details), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebViewUtil.show(mContext, mContext.getString(R.string.huawie_protected_apps_wiki));
                            }
                        })
                        .setNegativeButton(R.string.general_Cancel, null)
                        .show();
                SharedPrefUtil.setHuaweiMsgShowed(mContext, true);
            }
        } else {
            // Devices without that settings activity are marked as opted out, so later calls
            // return at the first check.
            SharedPrefUtil.setHuaweiDontShowAgain(mContext, true);
        }
    }

    private static boolean isCallable(Context context, Intent intent) {
        // True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private static void huaweiProtectedApps(Context mContext) {
        try {
            // Launches the protect activity through an "am start" shell command for the current
            // user's serial; a failure to start the process is ignored.
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerial(mContext);
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    private static String getUserSerial(Context mContext) {
        //noinspection ResourceType
        Object userManager = mContext.getSystemService(Context.USER_SERVICE);
        if (userManager == null) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class[0]);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException |
                 IllegalArgumentException |
                 InvocationTargetException |
                 IllegalAccessException ignored) {
        }
        return "";
    }

    public static String getServerDomainforWebURLs(Context mContext) {
        // Precedence: the stored sign-in link, then the reseller domain when IsResellerHasData is
        // set, then the multi-tenant domain, and finally the API URL with
        // "/services/IntelligentService.ashx" removed, so a base of
        // X/services/IntelligentService.ashx becomes X.
        String signinLink = new AccountInfoUtil(mContext).getSigninLink();
        android.util.Log.d("AppUtil", "getServerDomainforWebURLs: SigninLink = " + signinLink);
        
        if (signinLink != null && !signinLink.isEmpty()) {
            android.util.Log.d("AppUtil", "getServerDomainforWebURLs: Returning SigninLink = " + signinLink);
            return signinLink;
        }
        
        if (mContext.getResources().getBoolean(R.bool.IsResellerHasData)) {
            String domainURL = new ResellerInfoUtil(mContext).getDomainURL();
            android.util.Log.d("AppUtil", "getServerDomainforWebURLs: Using Reseller domain = " + domainURL);
            return domainURL;
        }
        if (mContext.getResources().getBoolean(R.bool.IsMultiTenant)) {
            String result = new MultiTenantInfoUtil(mContext).getDomain();
            android.util.Log.d("AppUtil", "getServerDomainforWebURLs: Using MultiTenant domain = " + result);
            return result;
        }
        
        String baseUrl = BaseZoolzAPIs.getUrl(mContext).replace("/services/IntelligentService.ashx", "");
        android.util.Log.d("AppUtil", "getServerDomainforWebURLs: Using base URL = " + baseUrl);
        return baseUrl;
    }

    public static String getInviteBaseUrl(Context mContext) {
        // The invite URL stored with the account info.
        return new AccountInfoUtil(mContext).getInviteUrl();

    }

    public static boolean writeBitmapToDisk(Context mContext, String filePath, Bitmap bitmap) {
        // Always writes JPEG at quality 100, whatever extension the path has. Primary-volume paths
        // get their parent folders created and are written directly, and other paths go through
        // the document tree. The result is true when no exception occurred, and the stream is
        // closed in finally.
        OutputStream out = null;
        boolean success = false;
        try {

            String primaryPath = DataStorage.getStoragePaths(mContext).get(0);
            File outputFile = new File(filePath);
            if (filePath.startsWith(primaryPath)) {
                File parent = outputFile.getParentFile();
                if (!parent.exists())
                    parent.mkdirs();
                out = new FileOutputStream(outputFile);
            } else {
                //Storage Access Framework
                DocumentFile targetDocument = getDocumentFileFromFile(mContext, outputFile);
                out = mContext.getContentResolver().openOutputStream(targetDocument.getUri());
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    public static boolean deleteFile(Context mContext, File file) {
        // A missing file or a directory returns false. The java.io exists check runs before either
        // branch, so a file java.io cannot see is never reached through the document provider.
        if (file != null && file.exists()) {
            if (file.isDirectory())
                return false;

            String primaryPath = DataStorage.getStoragePaths(mContext).get(0);
            if (file.getPath().startsWith(primaryPath)) {
                return file.delete();
            } else {
                //Storage Access Framework
                DocumentFile documentFile = AppUtil.getDocumentFileFromFile(mContext, file);
                if (documentFile != null && documentFile.exists())
                    return documentFile.delete();
            }
        }
        return false;
    }

    public static boolean deleteFile(Context mContext, String path) {
        path = removeFilePrefix(path);
        return deleteFile(mContext, new File(path));
    }


    public static void deleteFavFromDisk(Context mContext, long HashID) {
        // Deletes the cached copies of one favorite. The medium thumbnail is always removed; then
        // photos lose the large thumbnail, videos the transcoded SD file, music the transcoded
        // audio, and documents and OCR files the downloaded file. Other types lose only the
        // thumbnail.
        G9DiscoverObject discoverObject = DBManager.getInstance(mContext).getFavDiskUrlAndDownloadUrl(HashID);

        if (discoverObject != null) {
            deleteFile(mContext, removeFilePrefix(discoverObject.getMeduimThumbURL()));
            switch (discoverObject.getFileTypeEnum()) {
                case Photos:
                    deleteFile(mContext, removeFilePrefix(discoverObject.getLargeThumbURL()));
                    break;
                case Video:
                    deleteFile(mContext, removeFilePrefix(discoverObject.getTranscodedVideoSdURL()));
                    break;
                case Music:
                    deleteFile(mContext, removeFilePrefix(discoverObject.getTranscodedAudioURL()));
                    break;
                case Documents:
                case OCR:
                    deleteFile(mContext, removeFilePrefix(discoverObject.getDownloadURL()));
                    break;

            }
        }
    }

    private static double oneLevelFolderSize(java.io.File[] files) {
        // Adds 5% to the summed lengths, so files of 1000 and 2000 bytes give 3150.
        double fileLength = 0;
        for (java.io.File file : files) {
            fileLength += (file.length());
        }
        fileLength += (0.05 * fileLength);

        return fileLength;
    }

    public static long createFavoritesLimit(Context mContext, boolean isDevicePluggedIn) {
        // Computes the favorites size limit and stores it, so checkDownloadLimit can reuse it
        // without recomputing.
        long favoritesSize = DataStorage.calculateFavoritesSize(mContext, isDevicePluggedIn);
        SharedPrefUtil.setFavoritesSize(mContext, favoritesSize);
        return favoritesSize;
    }

    public static boolean checkDownloadLimit(Context mContext, boolean isDeviceCharging) {
        // Returns true whenever the limit is reached, even if nothing ends up evicted; exceptions
        // are printed and the current result is returned.
        boolean deleteOccurs = false;
        try {
            long favoritesSize = SharedPrefUtil.getFavoritesSize(mContext);
            // A stored limit of 0 counts as never computed.
            if (favoritesSize == 0) {
                favoritesSize = AppUtil.createFavoritesLimit(mContext, isDeviceCharging);
            }
            DBManager dbManager = DBManager.getInstance(mContext);
            long totalDownloadSize = dbManager.getDownloadedFavoritesSize() + dbManager.getFavoritesThumbsSize();

            if (totalDownloadSize >= favoritesSize) {

                // Once over the limit, favorites are evicted in the order the database returns
                // them until the running total is at or below 90% of the limit. With a 1000 MB
                // limit and 1050 MB used, the target is 900 MB.
                double LimitPercentage = (favoritesSize - (favoritesSize * 0.1));
                deleteOccurs = true;
                List<G9DiscoverObject> deleteList = dbManager.getFavoritesByLastTimeOpened();

                double totalDownloadSize2 = totalDownloadSize;

                for (G9DiscoverObject discoverObject : deleteList) {
                    if (totalDownloadSize2 > LimitPercentage) {
                        deleteFavFromDisk(mContext, discoverObject.getHashID());
                        // The running total drops by the transcoded and medium-thumbnail sizes,
                        // and the item is marked NotDownloadedYet so it can be fetched again.
                        totalDownloadSize2 -= discoverObject.getTranscodedeSize();
                        totalDownloadSize2 -= discoverObject.getMediumThumbSize();
                        dbManager.updateFavItemDownloadStatus(String.valueOf(discoverObject.getHashID()), DownloadStatus.NotDownloadedYet);
                    } else {
                        break;
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deleteOccurs;
    }

    public static String replaceFavoriteDBPrefix(Context mContext, String URL, boolean isThumbField) {
        String favPath = DataStorage.getFavoritesPath(mContext);
        // Expands the stored "<FavoritesPathPrefix>" placeholder; thumbnail fields point into the
        // ".Thumbnails" subfolder of the favorites path.
        if (isThumbField)
            return URL.replace("<FavoritesPathPrefix>", favPath + File.separator + ".Thumbnails");
        return URL.replace("<FavoritesPathPrefix>", favPath);
    }

    public static String convertRealPathToFavoritesDBPath(File outputFile) {
        String fullPathFile = outputFile.getPath();
        String partFullFile = fullPathFile.substring(fullPathFile.indexOf(outputFile.getName()), fullPathFile.length());
        String finalFullPath = "file://" + "<FavoritesPathPrefix>" + File.separator + partFullFile;
        return finalFullPath;
    }

    public static boolean checkIfAppAvailable(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        // True when some activity can handle the intent with MATCH_DEFAULT_ONLY.
        return manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static void shareImage(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        context.startActivity(intent);
    }

    public static ArrayList<BasesServicesUtils.ServiceType> isPackageExisted(Context mContext, ArrayList<BasesServicesUtils.ServiceType> services) {
        // The six package names are matched to services by index, so services must list at least
        // six entries in the same order. Each installed package adds services.get(i) to the
        // result.
        ArrayList<String> packagesNames = new ArrayList<>();
        packagesNames.add("com.facebook.katana");
        packagesNames.add("com.instagram.android");
        packagesNames.add("com.google.android.apps.docs");
        packagesNames.add("com.box.android");
        packagesNames.add("com.dropbox.android");
        packagesNames.add("com.microsoft.skydrive");

        PackageManager pm = mContext.getPackageManager();

        ArrayList<BasesServicesUtils.ServiceType> ServicesList = new ArrayList<>();
        for (int i = 0; i < packagesNames.size(); i++) {
            try {
                pm.getPackageInfo(packagesNames.get(i), PackageManager.GET_ACTIVITIES);
                ServicesList.add(services.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                // Application not installed in the device
            }
        }
        return ServicesList;
    }

    public static String createResponseLogMessage(ServerResponse.ResponseState responseState, int errorCode, String errorMessage) {
        // An errorCode of -1 and a blank message are left out: (Success, -1, "") gives " Response
        // state = Success :: ".
        String message = "";
        message = " Response state = " + responseState.toString() + " :: ";
        message += errorCode != -1 ? " ErrorCode = " + errorCode + " :: " : "";
        message += !isNullOrEmpty(errorMessage) ? " ErrorMSG = " + errorMessage : "";
        return message;
    }

    public static String generatePathForFolder(String... paths) throws Exception {
        // Adds '/' before each name, then replaces "//" once, left to right: ("a", "/b") gives
        // "/a//b" and then "/a/b". A run of three slashes still leaves "//". No names throws an
        // Exception.
        StringBuilder sb = new StringBuilder();
        if (paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
                sb.append("/");
                sb.append(paths[i]);
            }
        } else {
            throw new Exception("Please provide folders names to generate path");
        }
        String path = sb.toString();
        if (path.contains("//"))
            path = path.replaceAll("//", "/");


        return path;
    }

    public static String generateUniqueNameForFile(String fileName, String fileExtension, long timeStamp, String directory, boolean RenameIfExist) {
        // The name must contain a dot, otherwise substring throws. Everything from the first dot
        // is dropped: "photo.2.jpg" with timestamp 123 gives the base "photo_123".
        String name = fileName.substring(0, fileName.indexOf(".")) + "_" + String.valueOf(timeStamp);
        return changeFileNameIfExists(name, fileExtension, directory, RenameIfExist);

    }

    // NOTICE: filename will be renamed with counted number until it will be unique if RenameIfExist==true
    public static String changeFileNameIfExists(String fileName, String fileExtension, String folderPath,
                                                boolean RenameIfExist) {
        // Tries the plain name, then name_(0), name_(1) and so on, for 100 checks in all. If all
        // are taken, the last candidate, name_(99), is returned without being checked. With
        // RenameIfExist false the name is returned with its extension and no check.
        String newFileName = fileName;
        if (RenameIfExist) {
            int i = 0;
            while (i < 100) {
                File file = new File(folderPath + "/" + newFileName + "." + fileExtension);
                if (file.exists()) {
                    newFileName = fileName + "_(" + i + ")";
                } else {
                    break;
                }
                i++;
            }
        }
        fileName = newFileName + "." + fileExtension;
        return fileName;
    }

    public static boolean isIntelligentFlavor() {
        // Every flavor check compares against APP_FLAVOR; with its declared value only this one
        // returns true.
        boolean bIsIntelligentFlavor = APP_FLAVOR.equals("ZoolzIntelligent");
        return bIsIntelligentFlavor;
    }

    public static boolean isCosmicFlavor() {
        boolean bIsCosmicFlavor = APP_FLAVOR.equals("CosmicCloud");
        return bIsCosmicFlavor;
    }

    public static boolean isAOSBoxHomeTestFlavor() {
        boolean bIsAOSBoxHomeTestFlavor = APP_FLAVOR.equals("AOSBoxHomeTest");
        return bIsAOSBoxHomeTestFlavor;
    }

    public static boolean isAOSFlavor() {
        boolean bIsAOSFlavor = APP_FLAVOR.equals("AOS");
        return bIsAOSFlavor;
    }

    public static boolean isAOSBoxHomeFlavor() {
        // Uses contains instead of equals, so any flavor name that includes "AOSBoxHome", such as
        // "AOSBoxHomeTest", also passes.
        boolean bIsAOSBoxHomeFlavor = APP_FLAVOR.contains("AOSBoxHome");
        return bIsAOSBoxHomeFlavor;
    }

    public static boolean isUnlicloudFlavor() {
        boolean bIsUnlicloudFlavor = APP_FLAVOR.equals("Unlicloud");
        return bIsUnlicloudFlavor;
    }

    public static boolean isBackupGuru() {
        boolean bIsBackupGuru = APP_FLAVOR.equals("BackupGuru");
        return bIsBackupGuru;
    }


    public static boolean isSafepots() {
        boolean bIsSafepots = APP_FLAVOR.equals("Safepots");
        return bIsSafepots;
    }

    public static boolean isAOSCosmicFlavor() {
        boolean bIsAOSCosmicFlavor = APP_FLAVOR.equals("AOSCosmic");
        return bIsAOSCosmicFlavor;
    }

    public static boolean isAOSCosmicFlavorTest() {
        boolean bIsAOSCosmicFlavor = APP_FLAVOR.equals("AOSCosmicTest");
        return bIsAOSCosmicFlavor;
    }

    public static boolean isWebUrl(String urlToTest) {
        return URLUtil.isHttpUrl(urlToTest) || URLUtil.isHttpsUrl(urlToTest);
    }

    public static G9DiscoverObject applyLocalFileChecksIfNeeded(Context context, G9DiscoverObject c9Object) {
        // The local file lookup does not change the object; getFileLocalPath is still called with
        // the context.
        File file = new File(c9Object.getFileLocalPath(context));
        if (file.exists()) {
            if (file.length() < c9Object.getFileSize()) {
            } else {
            }
        }

        String urlToset = "";
        // Builds four thumbnail URLs from the server image URL plus the size suffixes _l0, _m0,
        // _c0 and _s0, each followed by the GUID part from ImageLoadingUtility, for example
        // "...&url=<hash path>_m0<guid part>".
        urlToset = generateServerThumURL(context, c9Object);
        String added = "";
        added = "_l0";
        c9Object.setLargeThumbURL(urlToset + added + ImageLoadingUtility.addFileGUIDPrefix(c9Object.getGUID()));
        added = "_m0";
        c9Object.setMeduimThumbURL(urlToset + added + ImageLoadingUtility.addFileGUIDPrefix(c9Object.getGUID()));
        added = "_c0";
        c9Object.setCroppedThumbURL(urlToset + added + ImageLoadingUtility.addFileGUIDPrefix(c9Object.getGUID()));
        added = "_s0";
        c9Object.setSmallThumbURL(urlToset + added + ImageLoadingUtility.addFileGUIDPrefix(c9Object.getGUID()));
        return c9Object;
    }

    public static String generateServerThumURL(Context mContext, G9DiscoverObject fileFound) {
        // The API URL with the service path removed, plus the image page query. The hash path is
        // appended as it is, without URL encoding.
        String url = BaseZoolzAPIs.getUrl(mContext).replace("/services/IntelligentService.ashx", "") + "/GetSearchImages.aspx?LoadImages=1&url=";
        url = url + fileFound.getFileHashPath();
        return url;
    }

    public static int calculateInSampleSize(int width, int height,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height2 = height;
        final int width2 = width;
        int inSampleSize = 1;

        // Finds the largest power of two that keeps both halved sides at or above the request. For
        // 4000x3000 down to 1000x750: at 2 the halves are 1000x750, still enough, so it doubles to
        // 4; at 4 they are 500x375, too small, so 4 is returned and decodes to 1000x750.
        if (height2 > reqHeight || width2 > reqWidth) {

            final int halfHeight = height2 / 2;
            final int halfWidth = width2 / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static String getThumbnailPath(Context mContext, String filePath, int type) {
        long id = -1;

        String[] projection = {MediaStore.Images.Media._ID};
        String[] selectionArgs = {filePath};
        // Finds the MediaStore image row whose DATA equals the path; with none found the id stays
        // -1.
        final Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        }
        closeCursor(cursor);

        String imagePath = null;
        // Asks for the mini thumbnail of the given kind for that id. The first row's DATA path is
        // returned, or null when there is no thumbnail.
        Cursor thumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(mContext.getContentResolver(), id, type, null);

        if (thumbCursor != null && thumbCursor.getCount() > 0) {
            thumbCursor.moveToFirst();

            int image_path_col = thumbCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);

            imagePath = thumbCursor.getString(image_path_col);
        }
        closeCursor(thumbCursor);

        return imagePath;
    }


    //Get Application Package Name
    public static String getCurrentAppPackageName() {
        // Falls back to the fixed package name when the application context is not set yet.
        if (G9Application.mContext == null)
            return "com.obrono.intelli";
        return G9Application.mContext.getPackageName();
    }

    public static String getParentName(String path) {
        // Volume roots "1" and "2" have no parent name. "1/50" gives "1", and a path with no
        // parent, such as "abc", is returned as is.
        if (path.equals("1") || path.equals("2"))
            return "";

        File parentFile = new File(path).getParentFile();
        if (parentFile == null)
            return path;
        return parentFile.getName();
    }

    public static void ShowWhatIsNewDialog(final BaseFragmentActivity activity) {
        // Opens the fixed release-notes page in the in-app web view.
        String url = "https://www.release-notes.example/whatsnew1";
        WebViewUtil.show(activity, url);
    }

    public static long getCurrentTimezoneOffset() {

        // The offset includes daylight saving at the current instant, so UTC+2 gives 7200000.
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        long offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        return offsetInMillis;
    }

    public static void addHeader(G9DiscoverObject discoverObject, ArrayList<G9DiscoverObject> list, Enumeration.SortType sortType,
                                 ArrayList<String> headers, Context mContext, Enumeration.FileTypeFlags fileTypeFlags) {
        // Only the listed type filters get date headers.
        if (fileTypeFlags != Enumeration.FileTypeFlags.All_No_Folders && fileTypeFlags != Enumeration.FileTypeFlags.Photos
                && fileTypeFlags != Enumeration.FileTypeFlags.Audio && fileTypeFlags != Enumeration.FileTypeFlags.Documents
                && fileTypeFlags != Enumeration.FileTypeFlags.Videos)
            return;

        String header;
        // Backup-date sorts group non-folders by backup date, and date-modified sorts group them
        // by modification date; folders and all other sorts get no header.
        if (discoverObject.getFileTypeEnum() != FileType.FOLDER && (sortType == Enumeration.SortType.BackupDateDescending
                || sortType == Enumeration.SortType.BackupDateAscending)) {
            header = getHeader(discoverObject.getBackupDate(), mContext);
        } else {
            if (discoverObject.getFileTypeEnum() == FileType.FOLDER || sortType != Enumeration.SortType.DateModifiedDescending
                    && sortType != Enumeration.SortType.DateModifiedAscending)
                return;
            header = getHeader(discoverObject.getModificationDate(), mContext);
        }
        // Each header text is added to headers and list only once, in first-seen order, and
        // appended before the caller adds this item. Every item records its header text.
        if (!headers.contains(header)) {
            headers.add(header);
            G9DiscoverHeaderObject headerObject = new G9DiscoverHeaderObject();
            headerObject.setHeaderText(header);
            list.add(headerObject);
        }
        discoverObject.setHeaderText(header);
    }

    public static String getHeader(long date, Context mContext) {
        // Both times are truncated in the same way, so two moments on the same day compare equal.
        long currentTimeMillis = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(currentTimeMillis);
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.AM_PM, 9);
        long todayMillis = today.getTimeInMillis();
        // 86400000 ms is one day, 604800000 is seven days and 94608000000 is 1095 days, so the
        // buckets are yesterday, the last week and roughly the last three years.
        long yesterdayMillis = today.getTimeInMillis() - 86400000L;
        long lastWeekMillis = today.getTimeInMillis() - 604800000L;
        long threeYearsMillis = today.getTimeInMillis() - 94608000000L;

        Calendar itemDay = Calendar.getInstance();
        itemDay.setTimeInMillis(date);
        itemDay.set(Calendar.MILLISECOND, 0);
        itemDay.set(Calendar.SECOND, 0);
        itemDay.set(Calendar.MINUTE, 0);
        itemDay.set(Calendar.HOUR, 0);
        itemDay.set(Calendar.AM_PM, 9);
        long itemMillis = itemDay.getTimeInMillis();

        if (itemMillis == todayMillis)
            return mContext.getResources().getString(R.string.Header_ToDay);
        if (itemMillis == yesterdayMillis)
            return mContext.getResources().getString(R.string.Header_Yesterday);
        if (itemMillis < yesterdayMillis && itemMillis >= lastWeekMillis)
            return mContext.getResources().getString(R.string.Header_LastWeek);
        // Items between one week and 1095 days old, and items later than now, are labelled by year
        // and month as "yyyy/MM" with US digits; anything older gets Header_Older.
        if (itemMillis < lastWeekMillis && itemMillis > threeYearsMillis || itemMillis > currentTimeMillis)
            return new SimpleDateFormat("yyyy/MM", Locale.US).format(Long.valueOf(date));
        return mContext.getResources().getString(R.string.Header_Older);
    }

    public static String removeThumbSize(String url) {
        // When the URL has a dot, removes the text from the last '_' up to the next '&' or the
        // end: "...url=abc_m0&x=1" becomes "...url=abc&x=1". replace removes every occurrence of
        // that text.
        String strToReplace = "";

        if (url.lastIndexOf(".") > -1) {
            int l_indx = url.lastIndexOf("_");
            if (l_indx > -1) {
                int l_indx2 = url.indexOf("&", l_indx + 1);
                l_indx2 = (l_indx2 == -1) ? url.length() : l_indx2;
                strToReplace = url.substring(l_indx, l_indx2);

                url = url.replace(strToReplace, "");
                Log.d("CustomImageDownloader: ", "removeThumbSize - from URL  " + url);
            }
        }


        return url;
    }

    public static void AutoDelete(Context mContext) {
        // Only runs when auto delete is on. One ExternalPermissionNeeded notification is shown if
        // any file needed external permission.
        if (SharedPrefUtil.isAutoDeleteEnabled(mContext)) {
            boolean showNotification = false;
            ArrayList<FileInfo> uploadeFilesForDelete = DataStorage.getUploadedFilesForDelete(mContext);
            for (FileInfo info : uploadeFilesForDelete) {
                boolean needExternalPermesions = AutoDelete(mContext, info);
                if (needExternalPermesions) {
                    showNotification = true;
                }
            }
            if (showNotification) {


                new G9NotificationManager(mContext).vShowNotification(NotificationType.ExternalPermissionNeeded);
            }
        }
    }

    public static boolean AutoDelete(Context mContext, FileInfo info) {
        String storagePath = null;
        try {
            // Without storage access the first path cannot be read, and the file is skipped.
            storagePath = DataStorage.getStoragePaths(mContext).get(0);
        } catch (SecurityException e) {
            return false;
        }

        // Only photos and videos are deleted. Photo large and medium thumbnails, or the video
        // medium thumbnail, are requested through the image loader before the original file is
        // removed.
        if (SharedPrefUtil.isAutoDeleteEnabled(mContext) && (info.getFileType() == FileType.Photos || info.getFileType() == FileType.Video)) {
            if (info.getFileType() == FileType.Photos) {
                ImageLoadingUtility.getLoaderInstance(mContext).loadImage(info.getLargeThumbURL(), null);
                ImageLoadingUtility.getLoaderInstance(mContext).loadImage(info.getMediumThumbURL(), null);
            } else if (info.getFileType() == FileType.Video) {
                ImageLoadingUtility.getLoaderInstance(mContext).loadImage(info.getMediumThumbURL(), null);
            }

            if (deleteFile(mContext, info.getFilePath())) {

                DataStorage.updateUploadFileDeletedStatus(mContext, info);
                // After a delete, the file is marked deleted and its MediaStore row is removed.
                // The row is found with a LIKE match on the path followed by '%'.
                int imageID = AppUtil.getImageIDFromLocalDB(info.getFilePath(), mContext);
                Uri uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + imageID);
                if (imageID > -1) {
                    mContext.getContentResolver().delete(uri, null, null);
                }
            } else {
                // Returns true only when there is no tree permission and the file still exists
                // outside primary storage, telling AutoDelete(Context) to ask for external access.
                if (!hasExternalPermission(mContext)) {
                    File file = new File(info.getFilePath());
                    // ============= to check if this file at the external card, not internal
                    if (file.exists() && !file.getPath().startsWith(storagePath)) {
                        return true;
                    }
                }

            }
        }


        return false;
    }

    public static void calculateAutoDeleteSize(Context mContext, updateAutoDeleteText update, Handler handler) {
        final Context context = mContext;
        final updateAutoDeleteText updateText = update;
        final Handler handler1 = handler;
        // Sums on a background thread the sizes of uploaded files that still exist, and posts the
        // total to the given handler for the UI update.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                long deleteFileSize = 0;
                boolean isContainsExternalData = false;
                ArrayList<String> arlPaths = DataStorage.getStoragePaths(context);
                String storagePath = arlPaths.get(0);
                ArrayList<FileInfo> uploadedFilesToDeleteSize = DataStorage.getUploadedFilesToDeleteSize(context);
                for (FileInfo info : uploadedFilesToDeleteSize) {
                    File fileAC = new File(info.getFilePath());
                    if (!fileAC.exists()) continue;
                    // The loop ends at the first entry that is a directory, so files listed after
                    // it are not counted.
                    if (fileAC.isDirectory()) {
                        break;
                    }

                    if (fileAC.getPath().startsWith(storagePath)) {
                        deleteFileSize += (info.getFileSize());
                    } else {
                        // Files off the primary volume are counted only when their document
                        // exists, but they mark external data as found either way.
                        DocumentFile documentFile = AppUtil.getDocumentFileFromFile(context, fileAC);
                        if (documentFile != null && documentFile.exists())
                            deleteFileSize += info.getFileSize();

                        isContainsExternalData = true;

                    }
                }
                final long deleteFileSize2 = deleteFileSize;
                final boolean finalIsContainsExternalData = isContainsExternalData;
                handler1.post(new Runnable() {

                    @Override
                    public void run() {
                        updateText.updateAutoDeleteSizeText(context, deleteFileSize2, finalIsContainsExternalData);
                    }
                });
            }
        });

        thread.start();
    }

    public static ArrayList<G9DiscoverObject> parseMediaListFromFiles(ArrayList<G9DiscoverObject> files) {
        ArrayList<G9DiscoverObject> mediaList = new ArrayList<>();
        for (G9DiscoverObject discoverObject : files) {
            // Keeps processed items whose type is in DiscoverDataManager.mMediaFileTypes.
            if (discoverObject.getIsFileProcessed() && DiscoverDataManager.mMediaFileTypes.contains(discoverObject.getFileTypeEnum())) {
                mediaList.add(discoverObject);
            }
        }
        return mediaList;
    }

    private static int getImageIDFromLocalDB(String filePath, Context mContext) {
        Cursor cursor = null;
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            String[] projection = {"_id"};
            String selection = "_data like ?";
            // Prefix LIKE match: the first row whose _data starts with the path is used. No row or
            // a null cursor throws inside the try, and -1 is returned.
            String[] selectionArgs = {filePath + "%"};
            cursor = mContext.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getMillisInTime(long durationInMillis) {

        // Hours wrap at 24, so 3723000 ms gives "01 : 02 : 03" and 90000000 ms, which is 25 hours,
        // gives "01 : 00 : 00".
        long second = (durationInMillis / 1000) % 60;
        long minute = (durationInMillis / (1000 * 60)) % 60;
        long hour = (durationInMillis / (1000 * 60 * 60)) % 24;

        String ss = String.valueOf(second);
        String mm = String.valueOf(minute);
        String hh = String.valueOf(hour);

        if (ss.length() == 1) ss = "0" + ss;
        if (mm.length() == 1) mm = "0" + mm;
        if (hh.length() == 1) hh = "0" + hh;

        return hh + " : " + mm + " : " + ss;
    }

    public static long getHoursInMille(long durationInMillis) {
        // Truncates to whole hours: 5399999 ms gives 1.
        return TimeUnit.MILLISECONDS.toHours(durationInMillis);

    }

    public static int getDaysInMillis(long durationInMillis) {
        // Truncates to whole days: 1.9 days gives 1.
        return (int) TimeUnit.MILLISECONDS.toDays(durationInMillis);
    }

    public static Enumeration.DatabaseCachingSortType getCachingSortType(Enumeration.SortType mSortType) {
        // A one-to-one mapping; any other sort type gives null.
        switch (mSortType) {
            case FileNameAscending:
                return Enumeration.DatabaseCachingSortType.FileNameAscending;
            case FileNameDescending:
                return Enumeration.DatabaseCachingSortType.FileNameDescending;
            case DateModifiedAscending:
                return Enumeration.DatabaseCachingSortType.DateModifiedAscending;
            case DateModifiedDescending:
                return Enumeration.DatabaseCachingSortType.DateModifiedDescending;
            case SizeAscending:
                return Enumeration.DatabaseCachingSortType.SizeAscending;
            case SizeDescending:
                return Enumeration.DatabaseCachingSortType.SizeDescending;
            case BackupDateAscending:
                return Enumeration.DatabaseCachingSortType.BackupDateAscending;
            case BackupDateDescending:
                return Enumeration.DatabaseCachingSortType.BackupDateDescending;

        }
        return null;
    }

    public static boolean isOCREnabled(Context context) {
        PlanInfoUtil planInfoUtil = new PlanInfoUtil(context);
        // Compares the plan type's name by substring, so any type whose name contains "Business",
        // such as BusinessAffiliatesPhotographic, enables OCR when enable_OCR is set.
        return context.getResources().getBoolean(R.bool.enable_OCR) && planInfoUtil.getPlanType().toString().contains(AccountType.Business.toString());
    }

    public static long convertGBtoBytes(long GB) {
        // GB is a long, so the product is computed in long arithmetic: 2 gives 2147483648.
        long bytes = GB * 1024 * 1024 * 1024;
        return bytes;
    }

}
