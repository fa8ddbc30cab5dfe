package com.obrono.intelli.zoolz_inteli_apis;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;
import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.receivers.UserFlagsReceiver;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * Starts the server replacement on a free port for one test, with fresh app singletons, and points
 * the app at it through the "server_url" preference that GetUserServerURL_API stores.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;
    public Context context;

    @Override
    protected void before() throws Exception {
        // singletons left by an earlier test hold that test's application
        forget(MySharedPreferences.class, "instance");
        forget(RequestManager.class, "mInstance");
        forget(G9Log.class, "instance");
        forget(UserFlagsReceiver.class, "instance");
        forget(UserFlagsReceiver.class, "sIsReceiverRunning");
        context = RuntimeEnvironment.getApplication();
        DataStorage.closeDBConnection(context);
        server = StubServer.start(0);
        MySharedPreferences.getInstance(context).SetStringPreferences("server_url", server.endpointUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == boolean.class ? false : null);
    }

    /**
     * What Android knows of the installed app: the package that runs under its uid, the phone's
     * shared storage, and all-files access granted.
     */
    public static void installedWithAllFilesAccess(Context app) {
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("emulated").toPath());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Runs the main thread while the app's requests go to the server, until the condition holds (15 s at most). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The first text view under view (itself included) that shows exactly text; null if none. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Sends the request and returns the response the app's listener got (success or failure). */
    public static ServerResponse send(BaseZoolzAPIs api) {
        final AtomicReference<ServerResponse> got = new AtomicReference<>();
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                got.set(response);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                got.set(response);
            }
        });
        api.sendRequest();
        // async requests answer on the main looper
        for (int i = 0; i < 500 && got.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return got.get();
    }

    /** SignupAndActivate as the sign-up screen sends it; the session then holds the user and machine. */
    public ServerResponse signUp(String email, String password) {
        SignUpAPI api = new SignUpAPI(context);
        api.setHeaderParameters(email, password, "", "Ann", Enumeration.LoginType.EmailAndPassword, 0, "");
        api.useSyncHTTPClient();
        return send(api);
    }

    /** GetUserInfo with the password LoginFragment derives from email, password and timestamp. */
    public ServerResponse login(String email, String password) {
        String timeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        GetUserInfo_API api = new GetUserInfo_API(context);
        api.setHeaderParameters(email, AppUtil.sGetUserPassword(email, password, timeStamp), timeStamp, true, "",
                Enumeration.LoginType.EmailAndPassword);
        api.useSyncHTTPClient();
        return send(api);
    }

    /**
     * PutChunkedFile in two chunks as UploadHandler sends them (byte offset, same file GUID, isLast
     * on the second); the first non-success response, or the last one.
     */
    public ServerResponse upload(String serverPath, String fileGuid, byte[] bytes) {
        InputStream in = new ByteArrayInputStream(bytes);
        int half = bytes.length / 2;
        ServerResponse response = null;
        for (int offset : new int[]{0, half}) {
            UploadFile_API api = new UploadFile_API(context);
            api.setHeaderParameters(String.valueOf(offset), 1_700_000_000_000L, "0", fileGuid,
                    AppUtil.sEncBase64(serverPath), String.valueOf(bytes.length), offset == half, true, false,
                    Enumeration.FileType.Photos, 0L);
            api.setUploadEntity(new UploadChunkBytesEntity(in, offset == 0 ? half : bytes.length - half));
            api.useSyncHTTPClient();
            response = send(api);
            if (response.getState() != ServerResponse.ResponseState.Success)
                break;
        }
        return response;
    }
}
