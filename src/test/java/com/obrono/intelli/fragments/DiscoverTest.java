/*
 * Robolectric tests that drive the dashboard's discover tab and its actions against the stub
 * server held by a JUnit rule. Before each test, the setup does three things: it signs a user up
 * and in on that server, marks the app as signed in with backup on, and uploads a photo, a video
 * and a document. Each test then builds the real activities and finds views by their shown text.
 * It taps them and pumps the main looper with waitFor until the screen or the server store reaches
 * the expected state. openDiscover fills the shared dashboard and discover fields, so helpers that
 * use root() or discover need it, or their own dashboard build, to run first.
 */
package com.obrono.intelli.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.FavoritesActivity;
import com.obrono.intelli.activities.MediaPlayerActivity;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.DownloadService;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Store;

/**
 * The discover tab and its actions, from the dashboard as the app opens it, against the server
 * replacement holding a signed-in user's backed-up photo, video and document (uploaded with the
 * app's own upload request, as the backup sends them).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private static final String EMAIL = "dora@example.com";
    private static final String PASSWORD = "Secret#123";
    /**
     * The grid shows files by these names, so the tests find them on screen by exact text match
     * through shown().
     */
    private static final String PHOTO = "IMG_0001.jpg";
    private static final String VIDEO = "VID_0001.mp4";
    private static final String DOCUMENT = "notes.pdf";

    /**
     * JUnit applies the rule around each test. Its context and server back every helper below,
     * from uploads to the store checks.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private Application app;
    private byte[] photoBytes;
    private byte[] videoBytes;
    /**
     * The fixed text lets tests compare a local copy with the original byte for byte.
     */
    private final byte[] documentBytes = "the notes of a meeting\n".getBytes(StandardCharsets.UTF_8);
    /**
     * Null until openDiscover, or a test's own build, creates the dashboard. root() and every
     * on-screen lookup go through it.
     */
    private ActivityController<DashboardActivity> dashboard;
    /**
     * Set by openDiscover to the dashboard's DiscoverFragment instance. The tests read its listing
     * manager and gallery view directly.
     */
    private DiscoverFragment discover;

    @Before
    public void signedInWithABackup() throws Exception {
        app = (Application) stub.context;
        StubServerRule.installedWithAllFilesAccess(app);
        // Gives the app an active, connected wifi network, so its connectivity checks pass before
        // any request is made.
        network(true);

        // The account must exist on the server before the login below can succeed.
        stub.signUp(EMAIL, PASSWORD);
        UserInfoUtil user = new UserInfoUtil(app);
        // The app's stored user info gets the same credentials that the stub logs in with.
        user.setUsrEmail(EMAIL);
        user.setUserPassword(PASSWORD);
        stub.login(EMAIL, PASSWORD);
        // These two preferences put the app in the signed-in, backup-on state that the dashboard
        // expects when it opens.
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(app, true);
        SharedPrefUtil.setUserRegistrationStatus(app, Enumeration.UserRegistrationStatus.LoggedIn);

        // A real 64 by 48 JPEG, so the details test can expect the resolution row "64 x 48" traced
        // from these dimensions.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        photoBytes = jpeg.toByteArray();
        // A short video whose byte length the playback and favourite tests compare against.
        videoBytes = TinyMp4.oneSecondOfSound();
        // The photo and the video share the DCIM/Camera folder, and the document sits under
        // Documents. So the folder walk reaches the photo without the document.
        upload("1/50/DCIM/Camera/" + PHOTO, "PHOTOGUID1", photoBytes);
        upload("1/70/DCIM/Camera/" + VIDEO, "VIDEOGUID1", videoBytes);
        upload("1/60/Documents/" + DOCUMENT, "DOCGUID1", documentBytes);
    }

    private void upload(String path, String guid, byte[] bytes) {
        // Fails the setup at once on a non-success response, instead of leaving a later waitFor to
        // time out.
        assertEquals(com.myapp.base.server_requests.ServerResponse.ResponseState.Success, stub.upload(path, guid, bytes).getState());
    }

    // ---- the program's screens ----

    /** Another app on the phone, whose activity takes the action for that data type. */
    private void installApp(String pkg, String activity, String action, String type) throws Exception {
        android.content.ComponentName component = new android.content.ComponentName(pkg, activity);
        // Registers the activity with the shadow package manager so an implicit intent can resolve
        // to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The dashboard as the launcher routing opens it for a signed-in user, on its discover tab. */
    private void openDiscover() {
        // setup() runs the activity through create, start, resume and visible, as a launch would.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        ViewPager pager = dashboard.get().findViewById(R.id.pager);
        // Finds the discover fragment among the dashboard's attached fragments. If several
        // matched, the last would win.
        for (Fragment fragment : dashboard.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiscoverFragment) discover = (DiscoverFragment) fragment;
        }
        assertNotNull("the dashboard has no discover tab", discover);
        // Selects the pager page whose adapter item is that same fragment instance. The false
        // argument skips the smooth-scroll animation.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i) == discover) pager.setCurrentItem(i, false);
        }
        // The tab loads from the server asynchronously, so the test waits until all three file
        // names are visible.
        waitFor("the backed-up files to show", () -> shown(PHOTO) != null && shown(VIDEO) != null && shown(DOCUMENT) != null);
    }

    private View root() {
        // The decor view covers the whole activity window, toolbar included, but not dialogs,
        // which have their own windows.
        return dashboard.get().getWindow().getDecorView();
    }

    private View shown(String text) {
        return find(root(), text);
    }

    /**
     * Collects the non-empty texts of visible views, depth first. It is used only to make failure
     * messages show what was on screen.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree
        // contributes nothing.
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns the first visible TextView, depth first, whose whole text equals the given text. The
     * match is exact, so "notes" does not find "notes.pdf". It returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on the view: it lands on the nearest clickable view around it. */
    private static void tap(View view) {
        assertNotNull("nothing to tap", view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Runs the work the click posted to the main looper before the test checks its effects.
        idle();
    }

    private void tapText(String text) {
        View view = shown(text);
        assertNotNull("no \"" + text + "\" on screen: " + texts(root()), view);
        tap(view);
    }

    private void tapId(int id) {
        View view = root().findViewById(id);
        assertNotNull(view);
        tap(view);
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 20 s). */
    private static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline. The condition is tested first, so one that already holds returns
        // without idling.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Checked after each failed test of the condition, so a condition that never holds
            // fails with its description after 20 s.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            try {
                // The sleep gives the app's background threads and the stub server time to
                // progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On sets a connected wifi NetworkInfo. Off sets a null active network, which the app sees
        // as no connection.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        shadowOf(cm).setDefaultNetworkActive(on);
    }

    /** Deleted on the server: marked so, or gone with its versions. */
    private boolean deletedOnServer(String name) {
        // A missing entry counts as deleted as well as a marked one, so both removal styles
        // satisfy the waits.
        Store.Entry e = entry(name);
        return e == null || e.deleted;
    }

    private Store.Entry entry(String name) {
        // Holds the store's monitor while scanning, so the read does not interleave with code on
        // the server's threads that locks the same object.
        synchronized (stub.server.store()) {
            // Looks only at the user's first machine and matches on the latest version's name. It
            // returns the first such entry, or null.
            for (Store.Entry e : stub.server.store().user(EMAIL).machines.get(0).files.values())
                if (e.latest() != null && e.latest().name().equals(name)) return e;
        }
        return null;
    }

    private void openInPager(String name) {
        tapText(name);
        // The tap opens the file's full-screen pager asynchronously, and the pager reports when it
        // is open.
        waitFor("the full-screen view", () -> discover.mGalleryView.isPagerOpened());
    }

    /** Starts the service that the app asked the system for, as the system would. */
    private <T extends android.app.Service> ServiceController<T> startRequestedService(Class<T> type) {
        // A one-slot array, because the lambda cannot assign a local variable but can fill an
        // array element.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            Intent intent;
            // Drains the started-service queue. Intents for other services are consumed and
            // dropped until one names the requested class.
            while (found[0] == null && (intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        // Builds the service with the intent the app sent and creates it. Then it delivers
        // onStartCommand with flags 0 and start id 1, as the system would.
        ServiceController<T> service = Robolectric.buildService(type, found[0]).create();
        service.startCommand(0, 1);
        return service;
    }

    // ---- the jobs ----

    /**
     * Job 30: the bottom filters' media types change what shows. "Filters" opens them as icons,
     * in DiscoverFragment's order: all, photos, videos, music, documents.
     */
    @Test
    public void mediaTypeFiltersChangeWhatShows() {
        openDiscover();
        // Opens the media-type icons. In the order given above, icon 2 is photos and icon 1 is
        // all.
        tapText(app.getString(R.string.discover_filter_filters));
        tap(filterIcon(2));
        // Photos only, so the video and the document must both disappear while the photo stays.
        waitFor("only the photo", () -> shown(PHOTO) != null && shown(VIDEO) == null && shown(DOCUMENT) == null);

        // the media types stay open: all again
        tap(filterIcon(1));
        waitFor("all files again", () -> shown(VIDEO) != null && shown(DOCUMENT) != null);
    }

    /**
     * Job 30 by machine and folder: the phones' filter lists this phone's backup; it opens at its
     * top folders, and the folders lead to the photo.
     */
    @Test
    public void machineAndFoldersLeadToTheFile() {
        openDiscover();
        com.thair.customviews.bottommenufilters.Filter phones = null;
        // Searches every bottom filter's sub-filters for the machine group whose id is the mobile
        // machine type. If several matched, the last would win.
        for (com.thair.customviews.bottommenufilters.Filter main : dashboard.get().getBottomFiltersMenu().getFilters()) {
            if (main.getSubFilters() == null) continue;
            for (com.thair.customviews.bottommenufilters.Filter sub : main.getSubFilters())
                if (sub instanceof com.obrono.intelli.customviews.BottomMenu.MachineGroupFilter && Enumeration.MachineType.Mobile.name().equals(sub.getId())) phones = sub;
        }
        assertNotNull("no phones filter", phones);
        final com.thair.customviews.bottommenufilters.Filter group = phones;
        // The group's machines load asynchronously, so the test waits for the success state before
        // reading its list.
        waitFor("the phones to be listed", () -> group.getSubFiltersState() == com.thair.customviews.bottommenufilters.Filter.STATE_SUCCESS);
        // The setup uploaded from one machine, so exactly one phone is listed.
        assertEquals(1, group.getSubFilters().size());
        // Calls the fragment's click handler directly with that phone, as the filter menu would.
        discover.onFilterClicked(group.getSubFilters().get(0));
        // Top folders are listed, but not the photo, which lies deeper.
        waitFor("the phone's folders", () -> shown(PHOTO) == null && !discover.mDiscoverListingManager.getItems().isEmpty());
        // Goes at most six levels down. Each pass opens the first folder whose file name is a
        // substring of the photo's path, for example DCIM and then Camera.
        for (int depth = 0; depth < 6 && shown(PHOTO) == null; depth++) {
            G9DiscoverObject next = null;
            for (G9DiscoverObject item : discover.mDiscoverListingManager.getItems())
                if (next == null && com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter.isFolder(item)
                        && ("1/50/DCIM/Camera/" + PHOTO).contains(item.getFileName())) next = item;
            assertNotNull("no folder on the way to the photo in " + texts(root()), next);
            // the grid shows a folder by its display name ("Internal storage" for the phone's own)
            tapText(next.getDisplayName() == null || next.getDisplayName().isEmpty() ? next.getFileName() : next.getDisplayName());
            // Copied into an effectively final local so the lambda below can read it.
            final int level = depth;
            // The navigation stack gains one entry per opened folder. After the first pass (level
            // 0) it must therefore hold more than one, and the listing must have finished loading.
            waitFor("the folder " + next.getFileName(), () -> !discover.mDiscoverListingManager.isLoading()
                    && discover.mDiscoverListingManager.getNavigationStack().size() > level + 1);
        }
        waitFor("the photo in its folder", () -> shown(PHOTO) != null);
        // The document's Documents folder is elsewhere, so it must not appear in the Camera
        // folder.
        assertEquals(null, shown(DOCUMENT));
    }

    /** Job 46: a tap on "Download favorites to this phone" turns offline favourites on, and their size and folder with it. */
    @Test
    public void offlineFavouritesTurnOnFromTheSettings() {
        com.obrono.intelli.activities.SettingsActivity settings = Robolectric.buildActivity(com.obrono.intelli.activities.SettingsActivity.class).setup().get();
        FavoritesSettingsFragment page = new FavoritesSettingsFragment();
        // The settings page is swapped into the settings activity, and idle lets the fragment
        // transaction and its view creation run.
        settings.replaceFragment(page, false);
        idle();
        // The preference page's view is a ListView with one row per preference. The loop clicks
        // the row whose adapter item is the download-favourites preference, as a user tap would.
        android.widget.ListView list = (android.widget.ListView) page.getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == page.findPreference("DOWNLOAD_FAVORITES_KEY")) list.performItemClick(null, i, 0);
        }
        idle();
        assertTrue(SharedPrefUtil.isDownloadFavoritesEnabled(app));
        // Turning the option on also enables the favourites-size preference.
        assertTrue(page.findPreference("FAVORITES_SIZE_KEY").isEnabled());
    }

    /** Job 32: a backed-up document still on the phone opens from there in the phone's viewer app. */
    @Test
    public void documentOnThePhoneOpensInTheViewerApp() throws Exception {
        // A viewer registered for any type, so the document's view intent resolves whatever type
        // the app gives it.
        installApp("com.example.viewer", "com.example.viewer.Open", Intent.ACTION_VIEW, "*/*");
        // Places a copy at the same relative path as the uploaded Documents folder, so the app can
        // find the file on the phone.
        File onPhone = new File(Environment.getExternalStorageDirectory(), "Documents/" + DOCUMENT);
        onPhone.getParentFile().mkdirs();
        Files.write(onPhone.toPath(), documentBytes);

        openDiscover();
        tapText(DOCUMENT);
        // Consumes the activity start that the tap caused.
        Intent view = shadowOf(dashboard.get()).getNextStartedActivity();
        assertNotNull("nothing was opened", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath(), view.getData().getPath().endsWith("/Documents/" + DOCUMENT));
        // The bytes are read through the content resolver from the intent's URI. Equal bytes show
        // that the intent points at the local copy.
        assertArrayEquals(documentBytes, app.getContentResolver().openInputStream(view.getData()).readAllBytes());
    }

    /** Job 30: the tab's refresh after a later backup brings its faces as well. */
    @Test
    public void refreshAfterABackupBringsTheNewFaces() {
        openDiscover();
        com.thair.customviews.bottommenufilters.Filter faces = null;
        // The faces panel is the bottom filter whose id is "Faces". If none matched, panel stays
        // null.
        for (com.thair.customviews.bottommenufilters.Filter main : dashboard.get().getBottomFiltersMenu().getFilters())
            if ("Faces".equals(main.getId())) faces = main;
        final com.thair.customviews.bottommenufilters.Filter panel = faces;
        // Waits for the faces load to end, in success or failure, so the count below is the
        // settled one.
        waitFor("the faces", () -> panel.getSubFiltersState() != com.thair.customviews.bottommenufilters.Filter.STATE_LOADING);
        int before = panel.getSubFilters().size();
        // a face of the top ones: two photos of one folder
        upload("1/50/DCIM/Trip/IMG_0002.jpg", "PHOTOGUID2", photoBytes);
        upload("1/50/DCIM/Trip/IMG_0003.jpg", "PHOTOGUID3", photoBytes);

        // Fires the discover tab's refresh menu item after the new uploads.
        shadowOf(dashboard.get()).clickMenuItem(R.id.action_discover_refresh);
        // The face count must grow beyond the count taken before the uploads.
        waitFor("the new face", () -> panel.getSubFilters().size() > before);
    }

    /** Job 20: a pull on the dashboard, which is refreshable once shown, fetches the server's figures; Back up now lies whole on the screen. */
    @Test
    public void pullOnTheDashboardSyncsItsUsedSpace() {
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // The pull-to-refresh layout, and the label that shows the used space.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = root().findViewById(R.id.dashboard_pull_to_refresh);
        TextView used = root().findViewById(R.id.dashboard_progress_instant_label_textView);
        // The layout becomes enabled only once the dashboard is ready.
        waitFor("the dashboard to be refreshable", pull::isEnabled);
        View backUp = root().findViewById(R.id.btn_dashboard_backupNow);
        int[] at = new int[2];
        backUp.getLocationInWindow(at);
        // The button's bottom must fit inside the window. For example, a top of 1500 and a height
        // of 120 pass in a window 1600 high.
        assertTrue("Back up now runs below the screen", at[1] + backUp.getHeight() <= root().getHeight());
        // The used-space text before another photo is uploaded, so a change can be detected after
        // the refresh.
        String before = used.getText().toString();
        upload("1/50/DCIM/Camera/IMG_0002.jpg", "PHOTOGUID2", photoBytes);

        for (Fragment fragment : dashboard.get().getSupportFragmentManager().getFragments()) {
            // Invokes the dashboard fragment's refresh listener directly, in place of a swipe
            // gesture.
            if (fragment instanceof DashboardFragment) ((DashboardFragment) fragment).mPullToRefreshListener.onRefresh();
        }
        waitFor("the new used space", () -> !before.equals(used.getText().toString()));
    }

    /** The sort dialog's cells show each choice's name; a tap on a choice's arrow sorts by it. */
    @Test
    public void sortDialogNamesItsChoicesAndAnArrowSortsByIt() {
        openDiscover();
        shadowOf(dashboard.get()).clickMenuItem(R.id.action_discover_sort);
        idle();
        // The sort dialog is the latest one shown, and its choices are rows of a RecyclerView.
        androidx.recyclerview.widget.RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.sort_recycler_view);
        // The third bound row is expected to be the size choice.
        View size = choices.getChildAt(2);
        TextView name = size.findViewById(R.id.sort_type_text);
        assertEquals(app.getString(R.string.sort_size), name.getText().toString());
        // A width no larger than the horizontal padding would leave the label no room for its
        // text.
        assertTrue("the name has no room: " + name.getWidth() + " px", name.getWidth() > name.getPaddingLeft() + name.getPaddingRight());

        // The row's first-state arrow sorts by size ascending.
        size.findViewById(R.id.item_state_1_view).performClick();
        idle();
        assertEquals(Enumeration.SortType.SizeAscending, discover.mDiscoverListingManager.getSortType());
    }

    /** Job 37: "Show folders" is ticked while folders show; unticked, the folders go. */
    @Test
    public void showFoldersTickedMeansFoldersShow() {
        openDiscover();
        shadowOf(dashboard.get()).clickMenuItem(R.id.action_discover_sort);
        idle();
        Dialog sort = ShadowDialog.getLatestDialog();
        android.widget.CheckBox box = sort.findViewById(R.id.sort_dialog_show_folders_cb);
        assertTrue("folders show, the box is not ticked", box.isChecked());
        // Unticks the box. Cancelling the dialog then applies the choice, which the listing
        // manager must report.
        box.performClick();
        sort.cancel();
        idle();
        assertTrue(discover.mDiscoverListingManager.dontShowFolders());
    }

    /** The n-th filter icon shown (the opened sub-filters come before the bottom bar's own). */
    private View filterIcon(int n) {
        // allViews visits views in pre-order, so the opened sub-filter icons come before the
        // bottom bar's own. n counts from 1.
        List<View> icons = new ArrayList<>();
        for (View v : allViews(root())) if (v.getId() == R.id.img_filter && v.isShown()) icons.add(v);
        assertTrue("no sub-filters shown", icons.size() >= n);
        return icons.get(n - 1);
    }

    /** Job 31: a typed search finds a file by its name. */
    @Test
    public void searchFindsAFileByItsName() {
        openDiscover();
        shadowOf(dashboard.get()).clickMenuItem(R.id.action_search);
        idle();
        // getSearchView may return null or a hidden view, and findEditText answers null for both.
        EditText field = findEditText(discover.getSearchView());
        assertNotNull("the search bar did not open", field);
        field.setText("notes");
        // Acts as the keyboard's search key, which submits the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only notes.pdf contains "notes", so the photo and the video must leave the grid.
        waitFor("the search result", () -> shown(DOCUMENT) != null && shown(PHOTO) == null && shown(VIDEO) == null);
    }

    /**
     * Returns the first visible EditText, depth first, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view == null || !view.isShown()) return null;
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Job 32: a photo opens full-screen, and its details show its name, place, size and resolution. */
    @Test
    public void photoOpensFullScreenWithItsDetails() {
        openDiscover();
        openInPager(PHOTO);
        // Opens the details panel of the file shown in the pager.
        tapId(R.id.discover_pager_details);
        View details = dashboard.get().findViewById(R.id.discover_details_view);
        assertEquals(View.VISIBLE, details.getVisibility());
        // Waits for the full uploaded path, which the details list shows alongside the bare file
        // name.
        waitFor("the details", () -> find(details, "1/50/DCIM/Camera/" + PHOTO) != null);
        assertNotNull(find(details, PHOTO));
        // the last row, the resolution, is scrolled into view
        androidx.recyclerview.widget.RecyclerView rows = details.findViewById(R.id.discover_details_recycler);
        // RecyclerView binds only rows on screen, so the last row is scrolled in before it is
        // searched for.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle();
        assertNotNull("no resolution", find(details, "64 x 48"));
    }

    /** Job 32: a video plays in MediaPlayerActivity from the server's copy. */
    @Test
    public void videoPlaysFromTheServer() throws Exception {
        openDiscover();
        openInPager(VIDEO);
        View play = null;
        // Finds the visible view described as "Play". If several matched, the last would win.
        for (View v : allViews(root())) if ("Play".contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()) play = v;
        tap(play);
        // Consumes the start intent and checks that it targets the media player activity.
        Intent intent = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        // mPlayer is private, so reflection reads the player the activity built.
        Field field = MediaPlayerActivity.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        ExoPlayer exo = (ExoPlayer) field.get(player.get());
        String url = exo.getCurrentMediaItem().localConfiguration.uri.toString();
        // Fetching the media item's URI must return as many bytes as the uploaded video, which
        // shows that it points at the server's copy.
        assertEquals("the player plays the server's copy", videoBytes.length, read(url).length);
        // Also ends on playback end or an error, so the wait cannot hang. The next line fails the
        // test if an error ended it.
        waitFor("the video to play", () -> exo.getPlaybackState() == Player.STATE_READY && exo.isPlaying()
                || exo.getPlaybackState() == Player.STATE_ENDED || exo.getPlayerError() != null);
        assertEquals(null, exo.getPlayerError());
        // Takes the activity through its teardown, so it releases the player before the test ends.
        player.pause().stop().destroy();
    }

    /**
     * Unlike texts and find, this walk includes hidden views, so callers filter on isShown when
     * they need to.
     */
    private static List<View> allViews(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(allViews(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static byte[] read(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Job 33: download puts the server's bytes into the phone's Downloads folder. */
    @Test
    public void downloadWritesTheServersBytesToThePhone() throws Exception {
        openDiscover();
        openInPager(PHOTO);
        tapId(R.id.discover_pager_download);
        // The download tap asks the system to start DownloadService, which this helper starts the
        // way the system would.
        ServiceController<DownloadService> service = startRequestedService(DownloadService.class);
        // The expected target is the public Downloads folder under the photo's own name.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), PHOTO);
        // Waits on the length first, because the file grows while it is written. Then the bytes
        // are compared.
        waitFor("the downloaded file", () -> downloaded.length() == photoBytes.length);
        assertArrayEquals(photoBytes, Files.readAllBytes(downloaded.toPath()));
        // Destroying the service stops it after the test.
        service.destroy();
    }

    /** Job 34: share hands the server's link for the file to the apps that take text. */
    @Test
    public void shareHandsTheServersLinkToTheSystem() throws Exception {
        // a mail app that takes text
        installApp("com.example.mail", "com.example.mail.Compose", Intent.ACTION_SEND, "text/plain");

        openDiscover();
        openInPager(PHOTO);
        tapId(R.id.discover_pager_share);
        // peek leaves the intent in place, so the get below can still consume it.
        waitFor("the share chooser", () -> shadowOf(dashboard.get()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as its extra, and the link travels as that intent's
        // text.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The link must serve exactly the uploaded photo.
        assertArrayEquals("the link serves the file", photoBytes, read(link));
    }

    /** Job 35: delete, once confirmed, removes the file from the server and from the grid. */
    @Test
    public void deleteRemovesTheFileFromTheServer() {
        openDiscover();
        openInPager(PHOTO);
        tapId(R.id.discover_pager_delete);
        // Delete asks for confirmation first, and nothing is sent until its button is tapped.
        confirm(R.string.menu_delete);
        waitFor("the server to delete it", () -> deletedOnServer(PHOTO));
        // The server removes the file first, and only then does the grid drop it.
        waitFor("the grid to drop it", () -> shown(PHOTO) == null);
    }

    private void confirm(int buttonText) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation asked", dialog);
        View button = null;
        // Picks the last clickable TextView in the latest dialog whose text equals the button
        // label. tap fails the test if none matched.
        for (View v : allViews(dialog.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isClickable() && app.getString(buttonText).contentEquals(((TextView) v).getText())) button = v;
        }
        tap(button);
    }

    /**
     * Jobs 36, 45, 46: a favourite is marked on the server, shows among the favourites and, with
     * offline favourites on in the settings, its copy is kept in the favourites folder.
     */
    @Test
    public void favouriteShowsInFavouritesAndIsKeptForOfflineUse() throws Exception {
        // Turned on before the dashboard opens, so the favourite tap also triggers the offline
        // copy.
        SharedPrefUtil.setDownloadFavoritesEnabled(app, true);
        openDiscover();
        openInPager(VIDEO);
        tapId(R.id.discover_pager_favorite);
        // The favourite flag is read from the server's stored entry for the video.
        waitFor("the server to mark it", () -> entry(VIDEO).favorite);
        File copy = new File(DataStorage.getFavoritesPath(app), VIDEO);
        // The copy in the favourites folder is complete once its length equals the uploaded
        // video's.
        waitFor("the offline copy " + copy, () -> copy.length() == videoBytes.length);
        assertArrayEquals(videoBytes, Files.readAllBytes(copy.toPath()));

        // The favourites screen is a separate activity that loads its own list.
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        waitFor("the favourites list", () -> find(favorites.get().getWindow().getDecorView(), VIDEO) != null);
        // Only the video was marked, so the photo must not appear.
        assertEquals(null, find(favorites.get().getWindow().getDecorView(), PHOTO));
    }

    /**
     * Job 35 offline: a delete made while the server is out of reach is queued, and sent when the
     * phone's connection comes back (the connectivity broadcast reaches the app's receiver).
     */
    @Test
    public void deleteWhileOfflineIsSentWhenTheNetworkReturns() {
        openDiscover();
        // Both the stub server and the app's view of the network go down, so the delete cannot
        // reach the server.
        stub.server.setReachable(false);
        network(false);
        openInPager(PHOTO);
        tapId(R.id.discover_pager_delete);
        confirm(R.string.menu_delete);
        // Waits until the request is stored in the app's pending-request list.
        waitFor("the delete to be queued", () -> !new DataStorage(app).readPendingRequests().isEmpty());
        // Nothing has reached the server yet.
        assertFalse(deletedOnServer(PHOTO));

        // The server comes back before the network does, so the queued request can succeed once it
        // is sent.
        stub.server.setReachable(true);
        network(true);
        // The connectivity broadcast is what tells the app's receiver the network is back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the queued delete to reach the server", () -> deletedOnServer(PHOTO));
        // A sent request leaves the pending list, so the list ends empty.
        assertTrue(new DataStorage(app).readPendingRequests().isEmpty());
    }
}
