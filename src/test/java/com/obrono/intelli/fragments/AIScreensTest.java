/*
 * Drives the A.I. screens end to end under Robolectric against StubServerRule's server. Before
 * each test a user signs up and three photos are uploaded through the rule. Each test then builds
 * AIActivity for faces or tags, or the dashboard's A.I. tab, and acts through clicks, menu items,
 * dialogs and results handed back by hand. Because requests finish off the main thread, every
 * check goes through await, which alternates short sleeps with advancing the main looper. Screens
 * are read by walking the view tree: shows collects visible text, find locates a shown TextView by
 * its text, and click climbs to a clickable ancestor.
 */
package com.obrono.intelli.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.AIActivity;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.ImageDescriptionActivity;
import com.obrono.intelli.activities.PossibleMatchesActivity;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.HideShowFace_API;
import com.obrono.intelli.zoolz_inteli_apis.RenameFace_API;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;
import com.obrono.intelli.zoolz_inteli_apis.UnCombineFaces_API;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The A.I. screens against the server replacement's AI stand-in (one face per folder of photos,
 * folder names and extensions as tags, a photo's name in words as its description), with a user
 * whose phone backed up two photos of Family and one of Friends.
 */
@RunWith(RobolectricTestRunner.class)
public class AIScreensTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void backedUpPhotos() {
        stub.signUp("ann@example.com", "Secret1!");
        // The bytes are not an image. The tests only look at file names, folder names and what the
        // server derives from them.
        byte[] photo = "not really a jpeg".getBytes();
        // Each upload is asserted to succeed, so a failed setup stops before any screen opens. The
        // folder names Family and Friends decide the faces and tags the tests expect.
        assertEquals(ServerResponse.ResponseState.Success, stub.upload("1/50/Family/beach_day.jpg", "GUID1", photo).getState());
        assertEquals(ServerResponse.ResponseState.Success, stub.upload("1/50/Family/birthday_cake.jpg", "GUID2", photo).getState());
        assertEquals(ServerResponse.ResponseState.Success, stub.upload("1/50/Friends/party_night.jpg", "GUID3", photo).getState());
    }

    // ---- jobs

    @Test
    public void aiTabListsItsFeaturesAndOpensThem() throws Exception {
        // Only this test needs the LoggedIn status, because it opens the dashboard; the others
        // build AIActivity directly through openAI.
        SharedPrefUtil.setUserRegistrationStatus(stub.context, Enumeration.UserRegistrationStatus.LoggedIn);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabLayout tabs = dashboard.findViewById(R.id.tab_layout);
        click(find(tabs, dashboard.getString(R.string.title_AIPageFragment)));
        RecyclerView features = dashboard.findViewById(R.id.rv_ai);
        assertTrue("no A.I. features listed", await(() -> shows(dashboard, dashboard.getString(R.string.faces_activity_title))
                && shows(dashboard, dashboard.getString(R.string.tags_activity_title))));

        // The child at index 1 is the second listed feature, so this relies on the list's order
        // putting Tags second. The -1 default makes a missing "type" extra fail the assertion.
        features.getChildAt(1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(AIActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Enumeration.AItypes.Tags.ordinal(), started.intent.getIntExtra("type", -1));
    }

    @Test
    public void facesShowAndAFaceOpensItsPhotos() throws Exception {
        AIActivity ai = openAI(Enumeration.AItypes.Faces);
        // the selected tab's label is drawn in another colour than the tab bar's
        com.google.android.material.tabs.TabLayout tabs = ai.findViewById(R.id.tab_layout);
        // The primary colour is resolved from the activity's theme and compared with the tab text
        // colour for the selected state. The default of 0 applies when no selected-state colour is
        // defined.
        android.util.TypedValue bar = new android.util.TypedValue();
        ai.getTheme().resolveAttribute(R.attr.colorPrimary, bar, true);
        assertNotEquals(bar.data, tabs.getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
        RecyclerView faces = ai.findViewById(R.id.recycler_ai_faces);
        // Two faces are expected, one for each folder of the uploads.
        assertTrue("no faces listed", await(() -> faces.getAdapter() != null && faces.getAdapter().getItemCount() == 2));

        // most photos first: Family
        openFirstFace(ai);
        assertTrue(shows(ai, "beach_day.jpg") && shows(ai, "birthday_cake.jpg"));
        assertFalse(shows(ai, "party_night.jpg"));
    }

    @Test
    public void renameAndHideReachTheServerAndShowAfterRefresh() throws Exception {
        AIActivity ai = openAI(Enumeration.AItypes.Faces);
        openFirstFace(ai);

        // back to the faces, which are listed again from the server
        rename(ai, "Grandma");
        // The title is a CharSequence, hence contentEquals rather than equals.
        assertTrue("the face's name is not on its page", await(() -> "Grandma".contentEquals(ai.getSupportActionBar().getTitle())));
        // Going back lists the faces again, so the name found next must come from the server's
        // answer.
        ai.onBackPressed();
        assertTrue("the new name is not listed", await(() -> shows(ai, "Grandma")));

        openFirstFace(ai);
        // The same menu item hides and shows a face. The toast confirms the hide, and the list
        // then drops to one face without the renamed one.
        menu(ai, R.id.action_face_hide_show);
        String hidden = ai.getString(R.string.ai_face_hidden_msg);
        assertTrue(await(() -> toasts().contains(hidden)));
        ai.onBackPressed();
        RecyclerView faces = ai.findViewById(R.id.recycler_ai_faces);
        assertTrue("the hidden face is still listed", await(() -> faces.getAdapter().getItemCount() == 1 && !shows(ai, "Grandma")));
    }

    @Test
    public void mergeWithAPossibleMatchThenSplitAgain() throws Exception {
        AIActivity ai = openAI(Enumeration.AItypes.Faces);
        openFirstFace(ai);
        rename(ai, "Grandma");

        menu(ai, R.id.action_face_possible_matches);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(ai).getNextStartedActivityForResult();
        // The request code ties the result handed back later to the possible-matches handling.
        assertEquals(AIActivity.POSSIBLE_MATCHES_REQUEST, started.requestCode);
        // Robolectric records the start without launching it, so the activity is built by hand
        // from the recorded intent.
        PossibleMatchesActivity matches = Robolectric.buildActivity(PossibleMatchesActivity.class, started.intent).setup().get();
        View combine = matches.findViewById(R.id.btn_possible_match_Item_combine);
        assertTrue("no possible match offered", await(() -> combine.getVisibility() == View.VISIBLE));
        combine.performClick();
        // The Done button is only waited for after combine, then clicked by its text.
        assertTrue(await(() -> find(matches.getWindow().getDecorView(), matches.getString(R.string.general_Done)) != null));
        click(find(matches.getWindow().getDecorView(), matches.getString(R.string.general_Done)));
        assertTrue("the merge did not end", await(matches::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(matches).getResultCode());

        // The result is delivered by hand with the request's own intent, as the framework would on
        // return.
        shadowOf(ai).receiveResult(started.intent, shadowOf(matches).getResultCode(), shadowOf(matches).getResultIntent());
        // After the merge one face holds photos from both folders, and going back lists only that
        // face under the name set earlier.
        assertTrue("the merged face does not show the match's photo", await(() -> shows(ai, "party_night.jpg") && shows(ai, "beach_day.jpg")));
        ai.onBackPressed();
        RecyclerView merged = ai.findViewById(R.id.recycler_ai_faces);
        assertTrue("the merged face lost its name", await(() -> merged.getAdapter().getItemCount() == 1 && shows(ai, "Grandma")));
        openFirstFace(ai);

        // Splitting asks for confirmation in a dialog fragment, whose button carries the same text
        // as the action.
        menu(ai, R.id.action_face_uncombine);
        assertTrue(await(() -> ai.getDialogFragment() != null && ai.getDialogFragment().getDialog() != null));
        click(find(ai.getDialogFragment().getDialog().getWindow().getDecorView(), ai.getString(R.string.ai_face_uncombine)));
        assertTrue("the split face still shows the match's photo", await(() -> !shows(ai, "party_night.jpg") && shows(ai, "beach_day.jpg")));
        ai.onBackPressed();
        RecyclerView faces = ai.findViewById(R.id.recycler_ai_faces);
        // After the split, both folders' faces are listed again.
        assertTrue(await(() -> faces.getAdapter().getItemCount() == 2));
    }

    @Test
    public void tagCloudShowsTheServersTagsAndATagFindsItsFiles() throws Exception {
        AIActivity ai = openAI(Enumeration.AItypes.Tags);
        // Tags are the lower-case folder names and the extension "jpg".
        assertTrue("no tag cloud", await(() -> shows(ai, "family") && shows(ai, "friends") && shows(ai, "jpg")));

        // Searching only inside the tag cloud keeps the click off any other view with the same
        // text.
        click(find(ai.findViewById(R.id.tags_cloud), "friends"));
        assertTrue("the tag's files do not show", await(() -> shows(ai, "party_night.jpg")));
        assertFalse(shows(ai, "beach_day.jpg"));
    }

    @Test
    public void typedSearchFindsFiles() throws Exception {
        AIActivity ai = openAI(Enumeration.AItypes.Tags);
        assertTrue(await(() -> shows(ai, "family")));

        menu(ai, R.id.action_search);
        // findField returns the first EditText met depth-first inside the search view, and null
        // when there is none.
        EditText field = findField(ai.findViewById(R.id.search_view));
        assertTrue("the search bar did not open", field.isShown());
        field.setText("family");
        // Passing the field's own IME action stands for pressing the keyboard's action key to
        // submit the query.
        field.onEditorAction(field.getImeOptions());
        assertTrue("the search found nothing", await(() -> shows(ai, "beach_day.jpg") && shows(ai, "birthday_cake.jpg")));
        assertFalse(shows(ai, "party_night.jpg"));
    }

    @Test
    public void aPhotosDescriptionsOpenFromThePhotoViewer() throws Exception {
        AIActivity ai = openAI(Enumeration.AItypes.Tags);
        assertTrue(await(() -> shows(ai, "friends")));
        click(find(ai.findViewById(R.id.tags_cloud), "friends"));
        assertTrue(await(() -> shows(ai, "party_night.jpg")));
        // Tapping a file name opens the photo viewer. The describe button is waited for because it
        // appears only once the viewer is shown.
        click(find(ai.getWindow().getDecorView(), "party_night.jpg"));
        assertTrue("the photo viewer offers no descriptions", await(() -> ai.findViewById(R.id.discover_pager_describe) != null && ai.findViewById(R.id.discover_pager_describe).isShown()));

        click(ai.findViewById(R.id.discover_pager_describe));
        // The descriptions screen is started without a request code, so it comes from
        // getNextStartedActivity and is built from that intent.
        Intent intent = shadowOf(ai).getNextStartedActivity();
        ImageDescriptionActivity descriptions = Robolectric.buildActivity(ImageDescriptionActivity.class, intent).setup().get();
        assertTrue("no description shows", await(() -> shows(descriptions, "party night")));
    }

    @Test
    public void aFaceSharingAPhotoWithAnotherShowsItAsRelated() throws Exception {
        // a photo of Friends whose name holds "family" shows both faces
        assertEquals(ServerResponse.ResponseState.Success, stub.upload("1/50/Friends/Friends_and_Family.jpg", "GUID4", "a photo".getBytes()).getState());
        AIActivity ai = openAI(Enumeration.AItypes.Faces);
        openFirstFace(ai);
        assertTrue("no related face shows", await(() -> shows(ai, ai.getString(R.string.ai_faces_related_title)) && shows(ai, "Friends_and_Family.jpg")));
    }

    // ---- rules and error paths

    @Test
    public void thingsTipWaitsForItsTab() throws Exception {
        AIActivity ai = openAI(Enumeration.AItypes.Faces);
        View cloud = ai.findViewById(R.id.tags_cloud);
        // the pager keeps the things tab loaded behind the faces
        assertTrue(await(() -> ((ViewGroup) cloud).getChildCount() > 0));
        String tip = ai.getString(R.string.ai_tags_showcase);
        assertFalse("the things tip covers the faces tab", shows(ai, tip));

        click(find(ai.findViewById(R.id.tab_layout), ai.getString(R.string.tags_activity_title)));
        assertTrue("the things tip does not show on its tab", await(() -> shows(ai, tip)));
    }

    @Test
    public void facesThatCannotBeListedOfferRetry() throws Exception {
        // The server is unreachable before the screen opens, so the first listing fails.
        stub.server.setReachable(false);
        AIActivity ai = openAI(Enumeration.AItypes.Faces);
        // The retry button is searched within the current fragment's view, so a same-id view on
        // another tab is not picked.
        View faces = ai.getCurrentFragment().getView();
        TextView retry = faces.findViewById(R.id.btn_empty_view_action);
        assertTrue("no retry offered", await(() -> retry.isShown() && ai.getString(R.string.general_retry).equals(retry.getText().toString())));

        stub.server.setReachable(true);
        click(retry);
        RecyclerView list = faces.findViewById(R.id.recycler_ai_faces);
        // Retry must both list the two faces and hide itself.
        assertTrue("retry did not list the faces", await(() -> list.getAdapter().getItemCount() == 2 && !retry.isShown()));
    }

    @Test
    public void faceRequestsCarryTheFacesUserIDs() throws Exception {
        // The three requests are built but never sent; only their JSON bodies are checked. Each
        // API takes the face's user id in its own form: the face object, a map, or an id and
        // number.
        AiFace face = new AiFace();
        face.setUniqueDBIndex("face1");
        face.setUserID(7);
        HashMap<String, Integer> users = new HashMap<>();
        users.put("face1", 7);
        RenameFace_API rename = new RenameFace_API(stub.context).setHeaderParameters(face, "Grandma");
        HideShowFace_API hide = new HideShowFace_API(stub.context).setHeaderParameters();
        hide.setUniqueDBIndexAndFacesUserIDs(users);
        UnCombineFaces_API split = new UnCombineFaces_API(stub.context).setHeaderParameters();
        split.setUniqueDBIndexAndFacesUserIDs("face1", 7);
        for (String body : new String[]{rename.getJsonBody(), hide.getJsonBody(), split.getJsonBody()}) {
            // The body is the assertion's message, so a failure prints the JSON that lacked
            // "FacesUserIDs" with face1 mapped to 7.
            assertEquals(body, 7, new JSONObject(body).getJSONObject("FacesUserIDs").getInt("face1"));
        }
    }

    // ---- helpers

    /** Renames the open face from its menu and waits for the dialog to close. */
    private static void rename(AIActivity ai, String name) throws InterruptedException {
        // The dialog fragment and its dialog are waited for before the name is typed, because the
        // menu action shows them asynchronously.
        menu(ai, R.id.action_face_rename);
        assertTrue(await(() -> ai.getDialogFragment() != null && ai.getDialogFragment().getDialog() != null));
        Dialog rename = ai.getDialogFragment().getDialog();
        ((EditText) rename.findViewById(R.id.et_face_edit_rename)).setText(name);
        click(find(rename.getWindow().getDecorView(), ai.getString(R.string.faces_editname_setname)));
        // The helper returns once the dialog closes, before the server's answer is known, which is
        // why the callers wait again for the new name.
        assertTrue(await(() -> !rename.isShowing()));
    }

    private AIActivity openAI(Enumeration.AItypes type) {
        // The "type" extra is the enum's ordinal, the same form the A.I. tab sends.
        Intent intent = new Intent(stub.context, AIActivity.class).putExtra("type", type.ordinal());
        AIActivity ai = Robolectric.buildActivity(AIActivity.class, intent).setup().get();
        // Half a second of main-looper time lets the activity's first tasks run before the test
        // starts to act.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ai;
    }

    private List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Toasts with a custom view have their texts collected through texts, which skips hidden
        // views.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) texts(toast.getView(), texts);
        }
        // The latest toast's text is always appended, as the string "null" when there is none, so
        // a missing toast still yields a list.
        texts.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
        return texts;
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        // The looper is run right after the click so the item's immediate effects are in place
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first face of the list and waits for its photos. */
    private static void openFirstFace(AIActivity ai) throws InterruptedException {
        RecyclerView faces = ai.findViewById(R.id.recycler_ai_faces);
        // A bound child view is required as well as a nonzero adapter count, since getChildAt(0)
        // would be null before layout.
        assertTrue("no faces listed", await(() -> faces.getAdapter() != null && faces.getAdapter().getItemCount() > 0 && faces.getChildCount() > 0));
        faces.getChildAt(0).performClick();
        // Any text holding ".jpg" signals that the face's photo page has appeared.
        assertTrue("the face's photos do not show", await(() -> shows(ai, ".jpg")));
    }

    /** Runs the main thread while the requests go to the server, until the condition holds. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 30 ms sleep plus 100 ms of looper time, about 9 s of real time and
        // 30 s of looper time. The final evaluation decides the result either way.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** Whether a shown text of the screen holds the words (the tag cloud under a tag's files is faded out). */
    private static boolean shows(Activity activity, String words) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) if (text.contains(words)) return true;
        return false;
    }

    private static void texts(View view, List<String> out) {
        // A view that is not VISIBLE or is fully transparent is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static View find(View view, String text) {
        // isShown also checks the ancestors, so text inside a hidden container is never matched.
        if (!view.isShown()) return null;
        // Matching is exact apart from case and surrounding spaces. The first match depth-first
        // wins, and null comes back when nothing matches.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText findField(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap lands on the nearest clickable view around the one found. */
    private static void click(View view) {
        assertNotNull(view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
