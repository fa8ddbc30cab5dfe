/*
 * Calls MyFirebaseMessagingService.onMessageReceived directly with messages built by push().
 * Results are read from Robolectric's shadow of the NotificationManager, from shared preferences,
 * from the dashboard's options menu and from the app's files directory. StubServerRule supplies
 * the context and the server: a dynamic offer's image points at the server's endpoint URL, and a
 * special offer's file is written into the server's data directory and then named by URL in the
 * push. Registration status is set to LoggedIn before every offer push.
 */
package com.obrono.intelli.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A push message as the host's messaging delivers it to the app's messaging service: a bonus
 * message shows its notification; a dynamic offer for a signed-in user is kept and announced; a
 * special offer's file is fetched from the server, cached and announced.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * SendType carries the enum's ordinal as a decimal string, so reordering PushType changes what
     * each test sends. Title and Message embed the type's name, giving for example "Title
     * ClaimInviteeBonus".
     */
    private static RemoteMessage push(MyFirebaseMessagingService.PushType type, String... extra) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("SendType", String.valueOf(type.ordinal()))
                .addData("Title", "Title " + type).addData("Message", "Message " + type);
        // The extras are read as key/value pairs. An odd trailing key is dropped because the loop
        // needs i + 1 < length: with three extras, only elements 0 and 1 are added.
        for (int i = 0; i + 1 < extra.length; i += 2) message.addData(extra[i], extra[i + 1]);
        return message.build();
    }

    /**
     * The list is fetched anew on each call, so every assertion sees the notifications posted up
     * to that moment.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) stub.context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bonusPushShowsItsNotificationAndAnOfferIsKeptForASignedInUser() {
        // The same service instance receives both pushes, so the count of 2 checked later includes
        // the bonus notification.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push(MyFirebaseMessagingService.PushType.ClaimInviteeBonus));
        assertEquals(1, notifications().size());
        assertEquals("Title ClaimInviteeBonus", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // LoggedIn is set only after the bonus push, so the first notification in this test
        // appears without a signed-in user.
        SharedPrefUtil.setUserRegistrationStatus(stub.context, Enumeration.UserRegistrationStatus.LoggedIn);
        service.onMessageReceived(push(MyFirebaseMessagingService.PushType.DynamicOffer,
                "DynamicOffer", "{\"OfferTitle\":\"Half price\",\"OfferImage\":\"" + stub.server.endpointUrl() + "\",\"ValidityPeriod\":24,\"PlanProductID\":\"s.1.y.100gb.4\"}"));
        assertTrue(SharedPrefUtil.isDynamicOfferAvailable(stub.context));
        assertEquals(2, notifications().size());
    }

    /** An offer that arrives while the dashboard is behind is in its menu once the dashboard comes to the front. */
    @Test
    public void dynamicOfferIsInTheMenuOfTheDashboardBroughtToTheFront() {
        stub.signUp("ann@example.com", "Secret1!");
        SharedPrefUtil.setUserRegistrationStatus(stub.context, Enumeration.UserRegistrationStatus.LoggedIn);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and stopping first means the push arrives while the dashboard is in the
        // background. The restart, resume and idle that follow let it rebuild its options menu.
        dashboard.pause().stop();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push(MyFirebaseMessagingService.PushType.DynamicOffer,
                "DynamicOffer", "{\"OfferTitle\":\"Half price\",\"ValidityPeriod\":24,\"PlanProductID\":\"s.1.y.100gb.4\"}"));
        dashboard.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is taken from the activity's shadow, so this checks the item the dashboard made
        // visible, not a menu built by the test.
        assertTrue("no offer in the menu", shadowOf(dashboard.get()).getOptionsMenu().findItem(R.id.action_dynamic_gift).isVisible());
    }

    @Test
    public void specialOfferPushFetchesTheServersOfferFileCachesItAndNotifies() throws Exception {
        // The FileURL sent below is the server's base URL plus "/offers/special.json", which names
        // this file in the server's data directory.
        Path offers = Files.createDirectories(stub.server.dataDir().resolve("offers"));
        Files.writeString(offers.resolve("special.json"), "{\"SpecialOffer\":{\"OfferTitle\":\"Half price\",\"OfferDutation\":\"24\"}}");
        SharedPrefUtil.setUserRegistrationStatus(stub.context, Enumeration.UserRegistrationStatus.LoggedIn);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push(MyFirebaseMessagingService.PushType.SpecialOffer,
                "FileURL", stub.server.baseUrl() + "/offers/special.json"));
        assertEquals(1, notifications().size());
        assertEquals("Title SpecialOffer", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The cached copy is expected under the fixed name "SpecialOffer" in the app's files
        // directory.
        assertTrue("the offer is not cached", new File(stub.context.getFilesDir(), "SpecialOffer").exists());
    }
}
