/*
 * Each test seeds the stub server and the session through signUp and upload, then drives the app's
 * own restore entry points. The list helper fires one RestoreListingManager request and pumps the
 * main looper until the Listing listener holds an answer. A restore starts with
 * RestoreUtility.startRestore, which only queues an intent. startedRestoreService picks that
 * intent out of the shadow application and builds the real service from it, and runUntilStopped
 * pumps until the service stops itself. Results are then read from the Download or external
 * folders, DBManager, SharedPrefUtil and RestoreService's static progress stats, so all tests
 * share the app and the stub rule's state.
 */
package com.obrono.intelli.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;
import com.obrono.intelli.adapters.RestoreAdapter;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.RestoreListingListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.DashboardFragment;
import com.obrono.intelli.managers.RestoreListingManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;
import com.obrono.intelli.zoolz_inteli_apis.UploadDataBaseFile_API;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The restore engine from the restore browser's calls (RestoreListingManager, RestoreUtility.startRestore)
 * through RestoreService and RestoreHandler against the replacement server: files back to the Download
 * folder or their first place, a cancelled restore, the phone's own data (contacts, messages, call log,
 * calendar) backed up and restored into an emptied phone, and a machine's database restored on a new phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreServiceTest {

    private static final String EMAIL = "restore.flow@example.com";
    private static final String PASSWORD = "Secret#123";

    @Rule
    public StubServerRule stub = new StubServerRule();

    private Application app;

    @Before
    public void setUp() {
        // The rule's context is used as the application so the shadow calls below act on the same
        // instance the stub server serves.
        app = (Application) stub.context;
        StubServerRule.installedWithAllFilesAccess(app);
        // Restores write into the Download folder and external storage, so both storage
        // permissions are granted before any test runs.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // no restore of an earlier test is left to resume
        RestoreUtility.handleRestoreFinishedCleanup(app);
    }

    /** A new user whose sign-up activated this device; the session holds the user as the sign-in screen leaves it. */
    private String signUp() {
        // Sign-up alone leaves the local session empty, so the email, password, activation flag
        // and logged-in status are written by hand. The login then follows the same order the
        // sign-in screen uses.
        assertEquals(ServerResponse.ResponseState.Success, stub.signUp(EMAIL, PASSWORD).getState());
        UserInfoUtil user = new UserInfoUtil(app);
        user.setUsrEmail(EMAIL);
        user.setUserPassword(PASSWORD);
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(app, true);
        assertEquals(ServerResponse.ResponseState.Success, stub.login(EMAIL, PASSWORD).getState());
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);
        // The returned GUID is what the machine listing must report for this device.
        return new MachineInfoUtil(app).getMchGUID();
    }

    // ------------------------------------------------------------------ restore browser and files

    private static final class Listing implements RestoreListingListener {
        /**
         * Exactly one of these two fields is set per request, by whichever callback the manager
         * invokes; list clears both first so a stale answer is never read.
         */
        ArrayList<G9RestoreObject> items;
        ServerResponse failure;

        @Override
        public void onListingFailed(ServerResponse serverResponse, RestoreListingManager.RestoreListType type) {
            failure = serverResponse;
        }

        @Override
        public void onListingSuccess(G9RestoreObject root, ArrayList<G9RestoreObject> list, RestoreListingManager.RestoreListType type,
                                     int incomingChunk, int totalLoadingFiles) {
            items = list;
        }
    }

    /** What the listing manager hands to RestoreFragment for the request that run makes. */
    private ArrayList<G9RestoreObject> list(RestoreListingManager manager, Listing listener, Runnable request) throws Exception {
        // Reset before the request so the wait loop below detects only the answer to this request.
        listener.items = null;
        listener.failure = null;
        request.run();
        // Gives up after 500 rounds; each round advances the main looper by 10 ms and sleeps 10 ms
        // of real time so background threads can post their results.
        for (int i = 0; i < 500 && listener.items == null && listener.failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // When no callback came, the message reads "no answer"; otherwise it carries the server's
        // error text.
        assertTrue("listing failed: " + (listener.failure == null ? "no answer" : listener.failure.getErrorMsg()), listener.items != null);
        return listener.items;
    }

    /**
     * Linear search by object name; the names it passed are collected so a failure shows what was
     * listed instead.
     */
    private static G9RestoreObject named(List<G9RestoreObject> items, String name) {
        StringBuilder names = new StringBuilder();
        for (G9RestoreObject item : items) {
            if (name.equals(item.getObjectName())) return item;
            names.append(item.getObjectName()).append(' ');
        }
        throw new AssertionError(name + " not listed among: " + names);
    }

    /** The restore service as the system starts it after RestoreUtility.startRestore, run until it stops itself. */
    private ServiceController<RestoreService> startedRestoreService() {
        // startRestore only queues an intent, so the shadow's started-service queue is drained
        // past intents for other services until RestoreService's own comes up. A null result ends
        // the loop and fails the assertion below.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && (started.getComponent() == null || !RestoreService.class.getName().equals(started.getComponent().getClassName()))) {
            // other services the app started on the way
        }
        assertNotNull("RestoreService was not started", started);
        // The service is built from the captured intent so it sees the extras startRestore put in,
        // then started with flags 0 and start id 1.
        ServiceController<RestoreService> service = Robolectric.buildService(RestoreService.class, started).create();
        service.startCommand(0, 1);
        return service;
    }

    private static void runUntilStopped(ServiceController<? extends android.app.Service> service) throws Exception {
        // Polls for up to 60 seconds until the service has called stopSelf, advancing the main
        // looper 100 ms per round. Destroying it afterwards runs onDestroy as the system would.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && !shadowOf(service.get()).isStoppedBySelf()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("service did not finish", shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private byte[] upload(String serverPath, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        assertEquals(ServerResponse.ResponseState.Success,
                stub.upload(serverPath, java.util.UUID.randomUUID().toString(), bytes).getState());
        return bytes;
    }

    @Test
    public void browserListsMachineAndCategoriesAndSelectedFilesGoToDownloadsOrTheirFirstPlace() throws Exception {
        String guid = signUp();
        // The second path segment (50 for the photos, 70 for the document) is what the browser
        // lists later as a category name.
        byte[] photo = upload("1/50/DCIM/Camera/IMG_0001.jpg", "photo bytes of IMG_0001");
        byte[] other = upload("1/50/DCIM/Camera/IMG_0002.jpg", "photo bytes of IMG_0002, not selected");
        byte[] notes = upload("1/70/Documents/notes.pdf", "pdf bytes of notes");

        // The browser: the machines, then the machine's root (Root_Path ""), then down to the files.
        Listing listener = new Listing();
        RestoreListingManager manager = new RestoreListingManager(app, listener);
        ArrayList<G9RestoreObject> machines = list(manager, listener, manager::listMachines);
        // Only this test's device exists on the server, so exactly one machine is listed.
        assertEquals(1, machines.size());
        MachineRB machine = (MachineRB) machines.get(0);
        assertEquals(guid, machine.getMachineGUID());
        // Later listings are scoped to this GUID, and getSelectedMachineGUID below passes it on to
        // startRestore.
        manager.setCurrentMachineGUID(machine.getMachineGUID());
        machine.setServerPath("");
        ArrayList<G9RestoreObject> root = list(manager, listener, () -> manager.listFilesForObject(null, machine));
        // The machine's root holds a single entry, which is the parent for both category listings.
        assertEquals(1, root.size());
        ArrayList<G9RestoreObject> categories = list(manager, listener, () -> manager.listFilesForObject(machine, root.get(0)));
        G9RestoreObject photos = named(categories, "50");
        named(categories, "70");
        ArrayList<G9RestoreObject> dcim = list(manager, listener, () -> manager.listFilesForObject(root.get(0), photos));
        G9RestoreObject camera = named(list(manager, listener, () -> manager.listFilesForObject(photos, named(dcim, "DCIM"))), "Camera");
        // Both uploaded photos are listed, but only the one selected below may reach the phone.
        ArrayList<G9RestoreObject> files = list(manager, listener, () -> manager.listFilesForObject(null, camera));
        assertEquals(2, files.size());

        // One photo selected, restored to the Download folder with the progress screen.
        named(files, "IMG_0001.jpg").setIsSelected(true);
        // The fifth argument is true here and false in the second restore; the assertions show it
        // sends files to the Download folder rather than back to their own path.
        RestoreUtility.startRestore(app, files, true, manager.getSelectedMachineGUID(), true, false);
        runUntilStopped(startedRestoreService());

        File downloaded = new File(DataStorage.getDownloadFolder(), "IMG_0001.jpg");
        // The bytes are compared, not just the file's existence, so a partial or wrong download
        // fails.
        assertArrayEquals(photo, Files.readAllBytes(downloaded.toPath()));
        assertFalse("an unselected file was restored", new File(DataStorage.getDownloadFolder(), "IMG_0002.jpg").exists());
        assertEquals(Enumeration.RestoreResult.RESTORE_SUCCESS, SharedPrefUtil.getPreviousRestoreResult(app));
        // The restored file's final path is recorded in the local database.
        assertTrue(DBManager.getInstance(app).isFileRestored(downloaded.getPath()));
        ArrayList<String> stats = RestoreService.getProgressStats();
        // Index 1 of the progress stats holds the restored byte count as a string: one file, so it
        // equals that photo's length. Index 9 holds the status enum's ordinal.
        assertEquals(String.valueOf(photo.length), stats.get(1));
        assertEquals(String.valueOf(Enumeration.RestoreStatus.RESTORE_FINISHED.ordinal()), stats.get(9));
        // A restore that finished must not leave a resume flag, or the next launch would start it
        // again.
        assertFalse("a finished restore is resumed", SharedPrefUtil.shouldResumeRestoreService(app));

        // The document category, selected as a folder, to its first place on the phone.
        ArrayList<G9RestoreObject> documents = list(manager, listener, () -> manager.listFilesForObject(root.get(0), named(categories, "70")));
        // Selecting the folder rather than its file checks that a folder selection expands to the
        // files beneath it.
        named(documents, "Documents").setIsSelected(true);
        RestoreUtility.startRestore(app, documents, true, manager.getSelectedMachineGUID(), false, false);
        runUntilStopped(startedRestoreService());
        // The server path 1/70/Documents/notes.pdf comes back under external storage as
        // Documents/notes.pdf, with the two leading segments dropped.
        File original = new File(Environment.getExternalStorageDirectory(), "Documents/notes.pdf");
        assertArrayEquals(notes, Files.readAllBytes(original.toPath()));
        assertEquals(Enumeration.RestoreResult.RESTORE_SUCCESS, SharedPrefUtil.getPreviousRestoreResult(app));
        assertTrue(other.length > 0);
    }

    /** The browser's machine list: a suspended machine's row is dimmed and takes no taps; recycled for an active one, it is whole again. */
    @Test
    public void suspendedMachineRowIsDimmedAndTakesNoTaps() {
        // setStatus returns the object, so the suspended machine is built in one chained
        // expression.
        MachineRB suspended = new MachineRB().setStatus(Enumeration.MachineStatus.Suspend);
        suspended.setDisplayName("Old phone");
        MachineRB active = new MachineRB();
        active.setDisplayName("This phone");
        RestoreAdapter adapter = new RestoreAdapter(app, null);
        adapter.setCurrentViewType(RestoreAdapter.ViewType.LinearView);
        adapter.refreshDataSet(new ArrayList<>(List.of(suspended, active)));
        // The row layout is inflated under the app's theme, so a themed wrapper around the
        // application context is used.
        Context screen = new android.view.ContextThemeWrapper(app, com.obrono.intelli.R.style.AppTheme);
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(screen);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(screen));
        // One view holder is created and then bound twice, as RecyclerView does when it recycles a
        // row.
        RestoreAdapter.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        // The position is chosen from the adapter's own order, so the suspended machine is bound
        // whatever order refreshDataSet keeps.
        adapter.bindViewHolder(row, adapter.getItemAtPosition(0) == suspended ? 0 : 1);
        assertFalse(row.itemView.isEnabled());
        assertFalse(row.itemView.isClickable());
        // A delta of 0 demands exactly half opacity.
        assertEquals(0.5f, row.itemView.getAlpha(), 0f);
        // Rebinding the same holder to the active machine must undo the disabled state, the
        // missing click handling and the dimming.
        adapter.bindViewHolder(row, adapter.getItemAtPosition(0) == active ? 0 : 1);
        assertTrue(row.itemView.isEnabled());
        assertTrue(row.itemView.isClickable());
        assertEquals(1f, row.itemView.getAlpha(), 0f);
    }

    @Test
    public void cancelledRestoreStopsAndIsNotResumed() throws Exception {
        String guid = signUp();
        // large enough that the download is still running when the cancel comes
        StringBuilder big = new StringBuilder();
        while (big.length() < 8_000_000) big.append("a long video's bytes ");
        upload("1/60/Movies/long.mp4", big.toString());
        upload("1/60/Movies/short.mp4", "short");

        Listing listener = new Listing();
        RestoreListingManager manager = new RestoreListingManager(app, listener);
        manager.setCurrentMachineGUID(guid);
        // A bare MachineRB only carries the server path here, so the Movies folder is listed
        // directly without walking down from the root.
        G9RestoreObject movies = new MachineRB();
        movies.setServerPath("1/60/Movies");
        ArrayList<G9RestoreObject> files = list(manager, listener, () -> manager.listFilesForObject(null, movies));
        // Both movies are selected, so the short one shows whether the queue goes on after the
        // cancel.
        for (G9RestoreObject file : files) file.setIsSelected(true);

        RestoreUtility.startRestore(app, files, true, guid, true, false);
        ServiceController<RestoreService> service = startedRestoreService();
        // wait for the first bytes, then cancel as the progress screen's Cancel does
        long end = System.currentTimeMillis() + 20_000;
        // Busy-waits up to 20 seconds until the stats list is filled and its index 3 value is no
        // longer 0, so the cancel arrives mid-download.
        while (System.currentTimeMillis() < end && (RestoreService.getProgressStats().isEmpty()
                || Long.parseLong(RestoreService.getProgressStats().get(3)) == 0)) {
            Thread.sleep(1);
        }
        // The static stop call stands in for the Cancel button; the controller is then destroyed
        // as the system would destroy a stopped service.
        RestoreService.StopService(app);
        service.destroy();
        // the restore's thread ends with the final status
        end = System.currentTimeMillis() + 20_000;
        // After the service object is gone, its worker thread still writes the final status to
        // index 9, so the test waits for that value before asserting.
        while (System.currentTimeMillis() < end && !String.valueOf(Enumeration.RestoreStatus.RESTORE_FINISHED.ordinal())
                .equals(RestoreService.getProgressStats().get(9))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertFalse("the restore goes on after cancel", RestoreService.isServiceRunning());
        // Neither movie may appear in the Download folder: the long one was cut off and the short
        // one must not have started.
        assertFalse("the cancelled file was completed", new File(DataStorage.getDownloadFolder(), "long.mp4").exists());
        assertFalse("the next file was restored after cancel", new File(DataStorage.getDownloadFolder(), "short.mp4").exists());
        assertFalse("a cancelled restore is resumed", SharedPrefUtil.shouldResumeRestoreService(app));
        // A cancel clears the pending queue, so there is nothing to resume.
        assertTrue(DBManager.getInstance(app).getRestorePendingFiles().isEmpty());
        // A cancelled restore records no result, unlike the SUCCESS recorded by a finished one.
        assertEquals(Enumeration.RestoreResult.NOT_SET, SharedPrefUtil.getPreviousRestoreResult(app));
    }

    // ------------------------------------------------------------------ a new phone resumes an old device

    @Test
    public void newPhoneResumingTheDeviceGetsItsDatabaseBack() throws Exception {
        signUp();
        // The old phone's database knows a backed-up file; it reaches the server as UploadDataBaseHandler sends it.
        FileInfo backedUp = new FileInfo();
        backedUp.setFilePath("/storage/emulated/0/DCIM/Camera/IMG_0009.jpg");
        backedUp.setFileName("IMG_0009.jpg");
        backedUp.setFileSize(1234);
        backedUp.setFileType(Enumeration.FileType.Photos);
        // One uploaded-file record is written into the local database; it is the marker looked for
        // after the restore.
        DBManager.getInstance(app).addUploadedFile(backedUp);
        // The connection is closed before the file is read, so the bytes taken are the database as
        // written rather than a file still held open.
        DataStorage.closeDBConnection(app);
        byte[] db = Files.readAllBytes(new File(DataStorage.getDBPath(app)).toPath());
        UploadDataBaseFile_API upload = new UploadDataBaseFile_API(app)
                .setHeaderParameters(AppUtil.generateMachineKey(app), "0", true);
        upload.setUploadEntity(new UploadChunkBytesEntity(new ByteArrayInputStream(db), db.length));
        upload.useSyncHTTPClient();
        // The database bytes are sent in one chunk through the app's own upload API, via the stub
        // rule.
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(upload).getState());

        // The new phone: an empty database; the sign-in lists the machine with its DataURL.
        new File(DataStorage.getDBPath(app)).delete();
        assertEquals(null, DBManager.getInstance(app).getUploadedFileByPath(backedUp.getFilePath()));
        // Signing in again fetches the machine list, and each machine now carries the path of its
        // uploaded database.
        assertEquals(ServerResponse.ResponseState.Success, stub.login(EMAIL, PASSWORD).getState());
        MachineRB machine = null;
        // The loop keeps the last value; only one machine exists, so that is this device.
        for (MachineRB m : DataStorage.readMachineList(app).values()) machine = m;
        assertNotNull(machine);

        // What the wizard queues for a resumed device (InitialWizardActivity.handleDeviceResumeOrActivate).
        machine.setServerPath(machine.getMachineDBFilePath());
        machine.setSystemFile(true);
        machine.setLocalPath(DataStorage.getDBPath(app));
        machine.setDownloadLink(machine.getMachineDBFilePath());
        machine.setObjectName(DataStorage.getDBName(app));
        machine.setIsSelected(true);
        machine.setObjectSize(0L);
        // The connection reopened by the lookup above is closed again so the restore can replace
        // the database file.
        DataStorage.closeDBConnection(app);
        ArrayList<G9RestoreObject> queue = new ArrayList<>();
        queue.add(machine);
        RestoreService.doNotShowNotifications();
        // The third argument is false here and in the browser's document restore, but true
        // wherever the browser's listed files are restored.
        RestoreUtility.startRestore(app, queue, false, new MachineInfoUtil(app).getMchGUID(), false, false);
        runUntilStopped(startedRestoreService());

        assertTrue(SharedPrefUtil.wasNewDeviceDBDownloaded(app));
        // A database restore reports SYSTEM_RESTORE_SUCCESS, not the RESTORE_SUCCESS of ordinary
        // files.
        assertEquals(Enumeration.RestoreResult.SYSTEM_RESTORE_SUCCESS, SharedPrefUtil.getPreviousRestoreResult(app));
        FileInfo back = DBManager.getInstance(app).getUploadedFileByPath(backedUp.getFilePath());
        assertNotNull("the old device's database did not come back", back);
        // The size matches the 1234 set on the old phone, so this is the uploaded record and not a
        // new one.
        assertEquals(1234, back.getFileSize());
    }

    // ------------------------------------------------------------------ the phone's own data

    private static int count(Context context, Uri uri, String selection, String... args) {
        // The cursor is closed by try-with-resources. A null cursor yields -1, so a missing
        // provider fails differently from an empty table.
        try (Cursor c = context.getContentResolver().query(uri, null, selection, args, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    private static void empty(Context context, Uri... uris) {
        // A null selection deletes every row of each given table.
        for (Uri uri : uris) context.getContentResolver().delete(uri, null, null);
    }

    @Test
    public void contactsMessagesCallLogAndCalendarGoToTheServerAndBackIntoAnEmptiedPhone() throws Exception {
        com.obrono.intelli.host.PhoneData.install(app);
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.READ_SMS",
                "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.GET_ACCOUNTS");
        // The restore writes messages back, and the platform lets only the default SMS app write
        // to the SMS provider.
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        String guid = signUp();

        // What the phone holds: a contact, a message, a call and a calendar event.
        ContentValues v = new ContentValues();
        v.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "");
        // The raw contact's id links the name row and the phone row inserted next to the same
        // contact.
        long rawId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, v));
        v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Rita Moreno");
        v.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Rita");
        v.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "Moreno");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+15550100");
        v.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);

        Uri sms = Uri.parse("content://sms");
        v = new ContentValues();
        v.put("address", "+15550100");
        v.put("body", "see you at eight");
        v.put("type", 1);
        // This date is matched later as the string "1700000000000" in the message query.
        v.put("date", 1_700_000_000_000L);
        v.put("read", 1);
        app.getContentResolver().insert(sms, v);

        v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, "+15550100");
        v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        v.put(CallLog.Calls.DATE, 1_700_000_100_000L);
        v.put(CallLog.Calls.DURATION, 42);
        v.put(CallLog.Calls.NEW, 0);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);

        v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, "rita@example.com");
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.example");
        v.put(CalendarContract.Calendars.NAME, "Personal");
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        // The calendar's id is given to the event; after the restore the event must point at the
        // recreated calendar's new id instead.
        long calendarId = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v));
        v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, "Dentist");
        v.put(CalendarContract.Events.DTSTART, 1_700_100_000_000L);
        // DTEND minus DTSTART is 3,600,000 ms, so the event lasts one hour.
        v.put(CalendarContract.Events.DTEND, 1_700_103_600_000L);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        v.put(CalendarContract.Events.DELETED, 0);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);

        // Back up now with those four types selected.
        DataStorage dataStorage = new DataStorage(app);
        LinkedHashMap<Enumeration.FileType, G9SelectionObject> selections = dataStorage.getCurrentDataSelections();
        for (G9SelectionObject selection : selections.values()) {
            Enumeration.FileType type = selection.getFolderType();
            // Every data type is written back, with only these four set to selected and the rest
            // cleared, so the backup exports just these four.
            selection.setSelectionStatus(type == Enumeration.FileType.Contacts || type == Enumeration.FileType.Messages
                    || type == Enumeration.FileType.CallLog || type == Enumeration.FileType.Calendars);
        }
        dataStorage.writeCurrentDataSelections(selections);
        BackupControlUtil.setBackupStartupMode(app, true);
        // The start call reports whether it queued the backup service; the service is then picked
        // from the started-service queue like RestoreService above.
        assertTrue("backup was not started", BackupControlUtil.startBackupService(app, false, DashboardFragment.class));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && (started.getComponent() == null || !BackupService.class.getName().equals(started.getComponent().getClassName()))) {
            // other services
        }
        assertNotNull("BackupService was not started", started);
        // The backup runs to completion here, so the exports are on the server before the phone is
        // emptied.
        ServiceController<BackupService> backup = Robolectric.buildService(BackupService.class, started).create();
        backup.startCommand(0, 1);
        runUntilStopped(backup);

        // The emptied phone.
        empty(app, ContactsContract.RawContacts.CONTENT_URI, ContactsContract.Data.CONTENT_URI, sms, CallLog.Calls.CONTENT_URI,
                CalendarContract.Calendars.CONTENT_URI, CalendarContract.Events.CONTENT_URI);

        // The browser: each exported type's file under its category, restored together.
        Listing listener = new Listing();
        RestoreListingManager manager = new RestoreListingManager(app, listener);
        manager.setCurrentMachineGUID(guid);
        ArrayList<G9RestoreObject> queue = new ArrayList<>();
        // These four category paths each hold exactly one file, and each file must be marked as an
        // exported type.
        for (String category : new String[]{"1/10", "1/30", "1/20", "1/80"}) {
            G9RestoreObject folder = new MachineRB();
            folder.setServerPath(category);
            ArrayList<G9RestoreObject> files = list(manager, listener, () -> manager.listFilesForObject(null, folder));
            assertEquals("backed-up files under " + category, 1, files.size());
            assertTrue(files.get(0).isExportedType());
            files.get(0).setIsSelected(true);
            queue.addAll(files);
        }
        // All four exports go in one restore queue.
        RestoreUtility.startRestore(app, queue, true, guid, false, false);
        runUntilStopped(startedRestoreService());
        assertEquals(Enumeration.RestoreResult.RESTORE_SUCCESS, SharedPrefUtil.getPreviousRestoreResult(app));

        // A single raw contact must come back, not one per data row.
        assertEquals(1, count(app, ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals(1, count(app, ContactsContract.Data.CONTENT_URI, ContactsContract.Data.MIMETYPE + "=? AND "
                        + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Rita Moreno"));
        assertEquals(1, count(app, ContactsContract.Data.CONTENT_URI, ContactsContract.Data.MIMETYPE + "=? AND "
                        + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+15550100"));
        assertEquals(1, count(app, sms, "address=? AND body=? AND date=?", "+15550100", "see you at eight", "1700000000000"));
        assertEquals(1, count(app, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=? AND " + CallLog.Calls.DURATION + "=?",
                "+15550100", "42"));
        assertEquals(1, count(app, CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.NAME + "=?", "Personal"));
        assertEquals(1, count(app, CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE + "=? AND "
                + CalendarContract.Events.DTSTART + "=?", "Dentist", "1700100000000"));
        // The first calendar's new _ID is read, and the event is counted under that id, so the
        // restore is shown to have linked the event to the calendar it recreated.
        try (Cursor c = app.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            String restoredCalendar = c.getString(c.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
            assertEquals("the event is in the restored calendar", 1, count(app, CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.CALENDAR_ID + "=?", restoredCalendar));
        }
    }
}
