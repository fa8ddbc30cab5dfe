/*
 * Runs InitialWizardActivity and DashboardActivity under Robolectric against a StubServerRule
 * server in three device scenarios. Each test first signs up an account on one phone identity,
 * records an uploaded photo in its local database and uploads that database file. It then clears
 * the app, switches the phone identity through ShadowBuild and ANDROID_ID, and logs in again. The
 * wizard's steps, the fragments in R.id.initial_wizard_container, are followed with await, which
 * idles the main looper, runs any RestoreService the app started and polls until the expected step
 * or server state appears. Server state is read under the store's monitor.
 */
package com.obrono.intelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;
import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.R;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.ActivateDeviceBackupFragment;
import com.obrono.intelli.fragments.DataSelectionsFragment;
import com.obrono.intelli.fragments.ReplaceDeviceFragment;
import com.obrono.intelli.fragments.ReplaceOrAddDeviceFragment;
import com.obrono.intelli.fragments.ResumingBackupFragment;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Store;

/**
 * The setup wizard after a sign-in, against the replacement server: the account's first phone has
 * backed up a photo and its database; a second phone of the same user is refused as a new device
 * over the free plan's one-device limit, replaces the first one and gets its database back; a
 * phone of an account without an active device is activated and saves the chosen data types.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceWizardTest {

    /**
     * The one account that both phones in a test sign in to.
     */
    private static final String EMAIL = "dana@example.com";
    private static final String PASSWORD = "Secret#123";

    /**
     * A new rule per test, so each test's store starts empty.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private Application app;
    /** The first phone's name, as the device list shows it. */
    private String firstPhone;

    @Before
    public void phoneWithAccesses() {
        // The application itself serves as context for preferences, shadows and the
        // started-service queue that await drains.
        app = RuntimeEnvironment.getApplication();
        StubServerRule.installedWithAllFilesAccess(app);
        // READ_PHONE_STATE is granted so that code needing it runs as on a phone that allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    // ------------------------------------------------------------------ the phones

    /** The phone the app runs on: the app makes its device key from these. */
    private void phone(String name) {
        // Model, radio version and ANDROID_ID all derive from the name, so each name gives its own
        // inputs to the device key.
        ShadowBuild.setModel(name);
        ShadowBuild.setRadioVersion(name);
        // Masking with 0xffffffffL turns a negative hashCode into its unsigned 32-bit value, so
        // the hex string has at most eight digits and never a minus sign.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(name.hashCode() & 0xffffffffL));
    }

    /**
     * The first phone signs up (its device activated) and has backed up a photo: the uploaded
     * file is in its database, and the database reaches the server as UploadDataBaseHandler sends
     * it.
     */
    private String firstPhoneWithABackup() throws Exception {
        phone("Pixel A");
        // Read after phone(), so it is the name this phone reports; the replace list is later
        // searched for it.
        firstPhone = AppUtil.getDeviceModelName();
        assertEquals(ServerResponse.ResponseState.Success, stub.signUp(EMAIL, PASSWORD).getState());
        // The photo row goes straight into the local uploaded table; the server path is also
        // stored Base64-encoded through sEncBase64.
        new DataStorage(app).addFileToUploadedTable(new FileInfo().setFilePath("/storage/emulated/0/DCIM/Camera/IMG_0001.jpg")
                .setFileName("IMG_0001.jpg").setServerPath("1/50/DCIM/Camera/IMG_0001.jpg")
                .setServerPathBase64(AppUtil.sEncBase64("1/50/DCIM/Camera/IMG_0001.jpg")).setFileType(Enumeration.FileType.Photos)
                .setFileSize(778L).setLastDateModified(1000L).setFileAndroidFlags(1L));
        // The connection is closed first, so the bytes read come from a database the app no longer
        // holds open.
        DataStorage.closeDBConnection(app);
        byte[] db = Files.readAllBytes(new File(DataStorage.getDBPath(app)).toPath());
        // Sends the whole file as a single entity with this phone's machine key; useSyncHTTPClient
        // selects the synchronous client before StubServerRule.send.
        UploadDataBaseFile_API upload = new UploadDataBaseFile_API(app).setHeaderParameters(AppUtil.generateMachineKey(app), "0", true);
        upload.setUploadEntity(new UploadChunkBytesEntity(new ByteArrayInputStream(db), db.length));
        upload.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(upload).getState());
        // The GUID of the first phone, which the tests compare against the machine that replaces
        // it.
        return new MachineInfoUtil(app).getMchGUID();
    }

    /**
     * Signs out (the app's data cleared) and signs the same user in on another phone, as the
     * sign-in screen leaves it for the wizard.
     */
    private void signInOnAnotherPhone(String name) {
        // Clearing the app data drops the session; idling runs what the clear posts.
        AppUtil.clearAppData(app, null, Enumeration.ForceLogoutReason.MANUAL_LOGUT);
        idle();
        phone(name);
        // The server URL is written again after the clear, so the app's requests keep going to
        // this rule's endpoint.
        MySharedPreferences.getInstance(app).SetStringPreferences("server_url", stub.server.endpointUrl());
        UserInfoUtil user = new UserInfoUtil(app);
        user.setUsrEmail(EMAIL);
        user.setUserPassword(PASSWORD);
        assertEquals(ServerResponse.ResponseState.Success, stub.login(EMAIL, PASSWORD).getState());
        // Leaves the status the wizard expects; the activation test later waits for it to turn
        // LoggedIn.
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
    }

    // ------------------------------------------------------------------ the screens

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread while requests go to the server, and the restore service as the system
     * starts it, until the condition holds.
     */
    private boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, checking the condition before each round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
            Intent started;
            // Drains the started-service queue: Robolectric only records startService, so
            // RestoreService is built and given a start command here, and any other service is
            // dropped.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null && RestoreService.class.getName().equals(started.getComponent().getClassName())) {
                    // No flags, start id 1.
                    Robolectric.buildService(RestoreService.class, started).create().startCommand(0, 1);
                }
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * The fragment now in the container is the current step; it is null before the first step is
     * added.
     */
    private static Fragment step(InitialWizardActivity wizard) {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.initial_wizard_container);
    }

    private void awaitStep(InitialWizardActivity wizard, Class<? extends Fragment> type) throws InterruptedException {
        // The message names the step actually shown, for example ReplaceOrAddDeviceFragment when a
        // later step was expected.
        assertTrue("the wizard shows " + step(wizard) + ", not " + type.getSimpleName(), await(() -> type.isInstance(step(wizard))));
    }

    private static void tap(Fragment fragment, int id) {
        // Throws NullPointerException when the fragment has no view or no view with that id,
        // failing the test at the tap.
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    /** Lays a list out as the screen would, so that its rows exist. */
    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 1080 x 2000 measure and layout makes the RecyclerView create and bind the rows
        // that fit; rows past 2000 pixels are not children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** The row of the list that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row below the 2000-pixel area is not found.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Matches the whole text exactly, not a substring.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private InitialWizardActivity openWizard() {
        return Robolectric.buildActivity(InitialWizardActivity.class).setup().get();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void secondPhoneOverThePlanLimitIsNotAdded() throws Exception {
        firstPhoneWithABackup();
        signInOnAnotherPhone("Pixel B");
        InitialWizardActivity wizard = openWizard();
        awaitStep(wizard, ReplaceOrAddDeviceFragment.class);

        tap(step(wizard), R.id.aor_btn_add_new_device);
        // The view is looked up once; await then polls its visibility while the server's refusal
        // comes back.
        View exceeded = step(wizard).getView().findViewById(R.id.exceeded_devices_error_view);
        assertTrue("no upgrade view", await(() -> exceeded.getVisibility() == View.VISIBLE));
        synchronized (stub.server.store()) {
            // The store still holds only the first phone's machine.
            assertEquals(1, stub.server.store().user(EMAIL).machines.size());
        }
        assertFalse(SharedPrefUtil.isCurrentDeviceBackupActivated(app));

        // skipped: the dashboard offers to protect this phone (upgrading for it), as the plan allows phones
        tap(step(wizard), R.id.aor_btn_skip_backup_activation_no_licenses);
        assertTrue("the wizard stays", await(wizard::isFinishing));
        // The dashboard is built directly; the intent the wizard started is not followed.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(await(() -> dashboard.findViewById(R.id.dashboard_no_mobiles_view).isShown()));
        assertEquals(app.getString(R.string.layout_devices_limit_reached),
                ((TextView) dashboard.findViewById(R.id.tv_protect_this_device_desc_nomobile)).getText().toString());
    }

    @Test
    public void secondPhoneReplacesTheFirstAndGetsItsDatabase() throws Exception {
        String firstGuid = firstPhoneWithABackup();
        signInOnAnotherPhone("Pixel B");
        InitialWizardActivity wizard = openWizard();
        awaitStep(wizard, ReplaceOrAddDeviceFragment.class);
        tap(step(wizard), R.id.aor_btn_replace_device);
        awaitStep(wizard, ReplaceDeviceFragment.class);
        RecyclerView devices = step(wizard).getView().findViewById(R.id.rv_replacedevice_list);
        // row() lays the list out again on each await round, so the row turns up once the device
        // list has loaded.
        assertTrue("the first phone is not listed", await(() -> row(devices, firstPhone) != null));

        // row() is called again because the list may have rebound since the await; tapping the
        // first phone's row starts the replacement.
        row(devices, firstPhone).performClick();
        awaitStep(wizard, ResumingBackupFragment.class);
        // each step takes the place of the one before
        int steps = 0;
        // Counts the fragments with the container's id; replacing leaves one, while adding each
        // step would leave several.
        for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.initial_wizard_container) steps++;
        }
        assertEquals("steps stacked in the wizard", 1, steps);
        // the first phone's database is this phone's now: it lists the photo backed up before
        RecyclerView restorable = step(wizard).getView().findViewById(R.id.rv_resuming_backup_restore_selection);
        // The Photos row appears only once the restored database lists uploaded photos.
        assertTrue("the database was not restored", await(() -> row(restorable, app.getString(Enumeration.FileType.Photos.getResStringId())) != null));

        assertTrue(SharedPrefUtil.isCurrentDeviceBackupActivated(app));
        // Exactly one uploaded photo: the row written on the first phone.
        assertEquals(1, DataStorage.getUploadedFiles(app, Enumeration.FileType.Photos, true, 0, true, 0).size());
        synchronized (stub.server.store()) {
            Store.User user = stub.server.store().user(EMAIL);
            // The single machine must carry this phone's GUID, which differs from the first
            // phone's, and this phone's machine key.
            assertEquals("replaced, not added", 1, user.machines.size());
            Store.Machine machine = user.machines.get(0);
            assertEquals(new MachineInfoUtil(app).getMchGUID(), machine.guid);
            assertFalse(firstGuid.equals(machine.guid));
            assertEquals(AppUtil.generateMachineKey(app), machine.machineKey);
        }
    }

    @Test
    public void thisPhoneIsActivatedAndTheChosenTypesAreSaved() throws Exception {
        String firstGuid = firstPhoneWithABackup();
        synchronized (stub.server.store()) {
            // the first phone was deleted from the account
            stub.server.store().machine(firstGuid).status = 5;
        }
        signInOnAnotherPhone("Pixel B");
        InitialWizardActivity wizard = openWizard();
        // With no active device, the wizard goes straight to activation without offering replace
        // or add.
        awaitStep(wizard, ActivateDeviceBackupFragment.class);

        tap(step(wizard), R.id.btn_start_backup_activation);
        awaitStep(wizard, DataSelectionsFragment.class);
        // Activation is already recorded by the time the data-type step appears.
        assertTrue(SharedPrefUtil.isCurrentDeviceBackupActivated(app));
        RecyclerView types = step(wizard).getView().findViewById(R.id.rv_data_selections);
        // The Music row is tapped once; after saving, the checks below expect Music off and Photos
        // and Documents on.
        row(types, app.getString(Enumeration.FileType.Music.getResStringId())).performClick();
        tap(step(wizard), R.id.btn_ds_save);

        // The save is complete once the status turns LoggedIn.
        assertTrue("the wizard did not finish", await(() -> SharedPrefUtil.getUserRegistrationStatus(app) == Enumeration.UserRegistrationStatus.LoggedIn));
        List<Enumeration.FileType> saved = new ArrayList<>();
        // Collects the folder types of the selections whose status is on.
        for (G9SelectionObject selection : new DataStorage(app).getCurrentDataSelections().values()) {
            if (selection.getSelectionStatus()) saved.add(selection.getFolderType());
        }
        assertTrue(saved.toString(), saved.contains(Enumeration.FileType.Photos));
        assertTrue(saved.toString(), saved.contains(Enumeration.FileType.Documents));
        assertFalse(saved.toString(), saved.contains(Enumeration.FileType.Music));
        synchronized (stub.server.store()) {
            // The server's machine for this phone's GUID holds this phone's machine key.
            assertEquals(AppUtil.generateMachineKey(app), stub.server.store().machine(new MachineInfoUtil(app).getMchGUID()).machineKey);
        }
    }
}
