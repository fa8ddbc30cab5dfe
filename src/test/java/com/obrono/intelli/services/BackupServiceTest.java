/*
 * Runs a full "back up now" against a server started inside the test and checks what arrived
 * there. The device is first signed up and signed in through the app's own requests, run
 * synchronously so their answers can be asserted at once. Files are written under external storage
 * and the data selections are saved. The backup service is then started from its queued intent and
 * run until it stops itself. The server's store is then compared file by file with the phone, and
 * finally the app's statistics request is checked to count each type once with its size.
 */
package com.obrono.intelli.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.DashboardFragment;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.obrono.intelli.zoolz_inteli_apis.SignUpAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import server.StubServer;
import server.Store;

/**
 * "Back up now" from the dashboard against the replacement server: a signed-up, activated user
 * with a photo, a video and a document on the phone's storage; the backup service uploads each
 * selected type and then the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    private static final String EMAIL = "backup.flow@example.com";
    private static final String PASSWORD = "Secret#123";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh process: the preference singleton of an earlier test belongs to its application.
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        // Points the app's requests at this server; the preference is written after the singleton
        // reset above, so it lands in this test's instance.
        MySharedPreferences.getInstance(app).SetStringPreferences("server_url", server.endpointUrl());

        // What Android knows of the installed app, as the host runner sets it up.
        StubServerRule.installedWithAllFilesAccess(app);
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that failed before the server was started.
        if (server != null) server.stop();
    }

    /** Signs up and activates this device as SignupFragment does, and leaves the wizard logged in. */
    private void signUp() {
        // Listeners cannot assign a local variable, so the answer goes into a one-element array;
        // both callbacks write it, so a failure shows up as a wrong state rather than as a missing
        // answer.
        final ServerResponse[] answer = new ServerResponse[1];
        SignUpAPI signUp = new SignUpAPI(app);
        signUp.setHeaderParameters(EMAIL, PASSWORD, "", "Backup Flow", Enumeration.LoginType.EmailAndPassword, 0, "");
        signUp.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                answer[0] = response;
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                answer[0] = response;
            }
        });
        // With the synchronous client sendRequest returns only after the listener has run, which
        // the assertion right after it needs.
        signUp.useSyncHTTPClient();
        signUp.sendRequest();
        assertNotNull("no answer to SignupAndActivate", answer[0]);
        assertEquals(ServerResponse.ResponseState.Success, answer[0].getState());
        // Sign up must have left a machine GUID in the preferences; the server's store is looked
        // up by this GUID at the end of the test.
        String guid = new MachineInfoUtil(app).getMchGUID();
        assertTrue("no machine GUID after sign up", guid != null && !guid.isEmpty());
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(app, true);
        UserInfoUtil user = new UserInfoUtil(app);
        user.setUsrEmail(EMAIL);
        user.setUserPassword(PASSWORD);
        // Then it signs in as the sign in screen does; the user info sets the plan's limits.
        final ServerResponse[] info = new ServerResponse[1];
        // The same timestamp string goes into the password derivation and into the request, so the
        // two always agree.
        String timeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        // The assertion right after this call needs the listener to have run before sGetUserInfo
        // returns.
        AppUtil.sGetUserInfo(app, EMAIL, AppUtil.sGetUserPassword(EMAIL, PASSWORD, timeStamp), "", timeStamp,
                new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        info[0] = response;
                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        info[0] = response;
                    }
                }, true, false, false, true, Enumeration.LoginType.EmailAndPassword);
        assertNotNull("no answer to GetUserInfo", info[0]);
        assertEquals(ServerResponse.ResponseState.Success, info[0].getState());
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
    }

    /**
     * Photos are written as a real JPEG and the other files as short text, so each file has its
     * own size to compare with the server's copy.
     */
    private static File put(String folder, String name, boolean photo) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (photo) {
                // A 64 by 48 bitmap filled with one colour and compressed at JPEG quality 90 gives
                // a small but valid image.
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(200, 120, 40));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(("content of " + name + "\n").getBytes("UTF-8"));
            }
        }
        return file;
    }

    @Test
    public void backUpNowUploadsSelectedTypesAndTheDatabase() throws Exception {
        signUp();
        File photo = put(Environment.DIRECTORY_DCIM + "/Camera", "IMG_0001.jpg", true);
        File video = put(Environment.DIRECTORY_DCIM + "/Camera", "VID_0001.mp4", false);
        File document = put(Environment.DIRECTORY_DOCUMENTS, "notes.pdf", false);

        // Photos, videos and documents selected, as the data selections screen saves them.
        DataStorage dataStorage = new DataStorage(app);
        // Every selection the app keeps is written back: true for photos, video and documents,
        // false for every other type.
        LinkedHashMap<Enumeration.FileType, G9SelectionObject> selections = dataStorage.getCurrentDataSelections();
        for (G9SelectionObject selection : selections.values()) {
            Enumeration.FileType type = selection.getFolderType();
            selection.setSelectionStatus(type == Enumeration.FileType.Photos || type == Enumeration.FileType.Video
                    || type == Enumeration.FileType.Documents);
        }
        dataStorage.writeCurrentDataSelections(selections);

        // The dashboard's "back up now": manual mode, settings ignored.
        BackupControlUtil.setBackupStartupMode(app, true);
        // startBackupService returns true only when it asked for the service to start.
        assertTrue("backup was not started", BackupControlUtil.startBackupService(app, false, DashboardFragment.class));
        // Pending requests may start other services first; the system starts each in turn.
        Intent started;
        // The loop body is empty on purpose: the condition itself takes each queued start and
        // stops at the first BackupService start, or at null when the queue runs out.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && (started.getComponent() == null || !BackupService.class.getName().equals(started.getComponent().getClassName()))) {
            // (the ads id service of Play services; not the app's)
        }
        assertNotNull("BackupService was not started", started);
        // The service is created from the queued intent so it gets the manual-mode extras the
        // start put there.
        ServiceController<BackupService> service = Robolectric.buildService(BackupService.class, started).create();
        service.startCommand(0, 1);

        // The service works on its own threads; the main looper runs what they post to it.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && !shadowOf(service.get()).isStoppedBySelf()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("backup service did not finish", shadowOf(service.get()).isStoppedBySelf());
        // Destroying the service after it has stopped itself lets its onDestroy run as it would on
        // a device.
        service.destroy();

        Map<String, Long> onServer = new TreeMap<>();
        Store.Machine machine;
        // The store is read while holding its monitor, since server threads may still be handling
        // requests.
        synchronized (server.store()) {
            machine = server.store().machine(new MachineInfoUtil(app).getMchGUID());
            assertNotNull("the device's machine is not on the server", machine);
            // Maps each entry's latest version name to its size; names are keys, so two entries
            // with the same name would keep only one.
            for (Store.Entry entry : machine.files.values()) onServer.put(entry.latest().name(), entry.latest().size);
        }
        // Sizes are compared with the files on the phone, so a partly uploaded file fails here,
        // and a missing one fails because get returns null.
        assertEquals(Long.valueOf(photo.length()), onServer.get(photo.getName()));
        assertEquals(Long.valueOf(video.length()), onServer.get(video.getName()));
        assertEquals(Long.valueOf(document.length()), onServer.get(document.getName()));
        assertTrue("the app's database did not reach the server (PutData)", machineHasDatabase(machine));

        // The server's statistics, read through the app's own request, count them by type.
        final ServerResponse[] stats = new ServerResponse[1];
        GetGeneralStatistics_API statistics = new GetGeneralStatistics_API(app);
        // All three header parameters are passed as null for this request.
        statistics.setHeaderParameters(null, null, null);
        statistics.useSyncHTTPClient();
        statistics.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                stats[0] = response;
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                stats[0] = response;
            }
        });
        statistics.sendRequest();
        assertNotNull(stats[0]);
        assertEquals(ServerResponse.ResponseState.Success, stats[0].getState());
        // The assertions below read counts and sizes back through AccountInfoUtil, so the
        // statistics request must have stored them there before it returned.
        AccountInfoUtil account = new AccountInfoUtil(app);
        assertEquals(1, account.getaccPhotosCount());
        assertEquals(photo.length(), account.getaccPhotosSize());
        assertEquals(1, account.getaccVideoCount());
        assertEquals(video.length(), account.getaccVideoSize());
        assertEquals(1, account.getaccDocumentsCount());
        assertEquals(document.length(), account.getaccDocumentsSize());
    }

    /**
     * Reads the machine's private dbFile field by reflection; true only when a path is set and
     * that file is non-empty.
     */
    private static boolean machineHasDatabase(Store.Machine machine) throws Exception {
        Field dbFile = Store.Machine.class.getDeclaredField("dbFile");
        dbFile.setAccessible(true);
        Object path = dbFile.get(machine);
        return path != null && ((java.nio.file.Path) path).toFile().length() > 0;
    }
}
