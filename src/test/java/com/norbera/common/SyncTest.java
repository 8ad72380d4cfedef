/*
 * Runs two registered users, Ann and Bob, on one device against ContentServer. One user logs in on
 * the Settings tab's page, acts and leaves; then the other logs in, synchronizes from the
 * user-profile page and checks what arrived. Setup starts the server and registers both users.
 * Teardown leaves the app, stops the server, deletes all user data and empties the local user
 * table, so each test starts with no local user. LogIn copes with whoever is logged in already.
 * Open launches a URN and returns the screen it started. Send types and clicks without advancing
 * time, so tests call Idle themselves.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norbera.ash14.Ash14Start;
import com.norbera.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * J35 attendee network, J36 messaging, J37 comments and J16 credits, synced (UserProfile.Sync) through the
 * user-profile stand-in between two registered users of one device: one logs in, acts and leaves, the other logs in
 * on the switch-user page and syncs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {

    private static final String WEB = "urn:norbera:all:webview:";
    private static final String ANN = "ann@example.org";
    private static final String BOB = "bob@example.org";

    @Before
    public void StartServer() throws Exception {
        ContentServer.Start();
        Ash14Start.Registered(ANN, "ash2014", "Ann", "Lee");
        Ash14Start.Registered(BOB, "ash2015", "Bob", "Park");
    }

    @After
    public void LeaveTheApp() {
        Ash14Start.Leave();
        ContentServer.Stop();
        UserProfile up = ApplicationData.GetUserProfile();
        up.DeleteAllUserData();
        // Besides deleting user data, every row of the user table is removed and the table's
        // handle cleared. This way neither user is still recorded locally when the next test's
        // LogIn runs.
        up.GetTable().GetDatabase().ExecQuery("DELETE FROM user");
        up.GetTable().ClearHandle();
    }

    private static String Action(String action) {
        // Wraps an action name in the JSON form Page accepts. For example, "ep_up_logout" gives
        // {"urn":"urn:norbera:all:webview:action:ep_up_logout"}.
        return "{\"urn\":\"" + WEB + "action:" + action + "\"}";
    }

    /**
     * Starts the app and logs in on the Settings tab's page: the one logged in logs out first, and another user's
     * data is deleted on the switch-user page, as on a device passed on. Returns the launcher.
     */
    private static Activity LogIn(String login, String password) throws Exception {
        Activity main = Ash14Start.StartApp();
        Activity page = Ash14Start.Page(Ash14Start.OpenTab(main, "Settings"), WEB + "action:ep_up_settings");
        // A login survives Leave, so a user still logged in from an earlier step is logged out
        // before another logs in.
        if (ApplicationData.GetUserProfile().IsLoggedIn()) {
            page = Ash14Start.Page(page, Action("ep_up_logout"));
        }
        String json = "{\"urn\":\"" + WEB + "action:ep_up_login\",\"username\":\"" + login + "\",\"password\":\"" + password + "\"}";
        page = Ash14Start.Page(page, json);
        // If the login left nobody logged in, the switch-user action is sent and the same login is
        // repeated on that page.
        if (!ApplicationData.GetUserProfile().IsLoggedIn()) {
            page = Ash14Start.Page(Ash14Start.Page(page, Action("ep_up_switchuser")), json);
        }
        // Fails here if neither path logged the user in, rather than in the test's later steps.
        assertTrue(Texts(page), Texts(page).contains("you are logged in as\n" + login + "\n"));
        return main;
    }

    /** The screen a URN opens. */
    private static Activity Open(Activity main, String urn) {
        NorbeRaLaunchFactory.LaunchURN(main, urn);
        // Five seconds of idling lets the launch be handled before StartNext picks up the activity
        // it started.
        Ash14Start.Idle(5);
        return Ash14Start.StartNext(main);
    }

    /** Types into the message bar and taps Send, without a moment passing. */
    private static void Send(Activity screen, String text) {
        // The Send button carries the tag "send", and its parent's first child is taken as the
        // message field.
        View send = screen.getWindow().getDecorView().findViewWithTag("send");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText(text);
        send.performClick();
    }

    /** Whether the Network row showing name shows the new-message mark. */
    private static boolean NewMessageMark(Activity network, String name) {
        // Only rows the ListView has created are searched. The first row whose texts contain the
        // name followed by "\n" decides the result.
        ListView list = Ash14Start.FindView(network.getWindow().getDecorView(), ListView.class);
        for (int idx = 0; idx < list.getChildCount(); idx++) {
            StringBuilder row = new StringBuilder();
            Ash14Start.CollectTexts(list.getChildAt(idx), row);
            if (row.toString().contains(name + "\n")) {
                return list.getChildAt(idx).findViewWithTag("newmsg").getVisibility() == View.VISIBLE;
            }
        }
        // A name with no row throws, so a missing user fails the test instead of reading as "no
        // mark".
        throw new IllegalArgumentException("No row shows " + name);
    }

    @Test
    public void networkListsTheUsersTheServiceKnows() throws Exception {
        Activity network = Ash14Start.OpenTab(LogIn(ANN, "ash2014"), "Network");
        // Each user row shows initials before the full name, "AL" for Ann Lee and "BP" for Bob
        // Park.
        assertTrue(Texts(network), Texts(network).contains("Network\nSearch\nAL\nAnn Lee\nBP\nBob Park\n"));
        EditText search = Ash14Start.FindView(network.getWindow().getDecorView(), EditText.class);
        assertEquals("Search attendees", search.getHint().toString());
        // A hint colour luminance below 0.6 means a darker hint.
        assertTrue("a readable hint", Color.luminance(search.getCurrentHintTextColor()) < 0.6f);
    }

    @Test
    public void networkSearchFindsAUserByNameAndHisRowOpensTheConversation() throws Exception {
        Activity overlay = Ash14Start.Tap(Ash14Start.OpenTab(LogIn(ANN, "ash2014"), "Network"), "Search");
        // The lowercase "park" finds "Bob Park", so the search does not depend on letter case.
        Ash14Start.Type(overlay, "park");
        assertTrue(Texts(overlay), Texts(overlay).contains("Search\nBob Park\n"));
        Activity talk = Ash14Start.Tap(overlay, "Bob Park");
        assertTrue(talk.toString(), talk instanceof EPMessagingActivity && Texts(talk).contains("Bob Park\nSend\n"));
    }

    @Test
    public void messagesReachTheirRecipientAndTheReplyComesBack() throws Exception {
        Activity talk = Open(LogIn(ANN, "ash2014"), "urn:norbera:all:messaging:id:" + BOB);
        Send(talk, "Hello Bob");
        // One second of idling gives the second message a later time than the first.
        Ash14Start.Idle(1); // a moment later
        Send(talk, "Lunch at noon?");
        Ash14Start.Idle(5);
        Ash14Start.Leave();

        Activity main = LogIn(BOB, "ash2015");
        // Bob's Synchronize on the user-profile page fetches the messages Ann synced before
        // leaving.
        Ash14Start.Tap(Open(main, "urn:norbera:all:userprofile::"), "Synchronize");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> lines = new ArrayList<>();
        // Text lines are gathered from all notifications in order; a notification without lines
        // adds nothing.
        for (Notification note : shadowOf(manager).getAllNotifications()) {
            CharSequence[] shown = note.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            for (int idx = 0; shown != null && idx < shown.length; idx++) {
                lines.add(shown[idx].toString());
            }
        }
        // Both messages must appear, in the order Ann sent them.
        assertEquals("the message notification's lines", List.of("Hello Bob", "Lunch at noon?"), lines);
        Activity network = Ash14Start.OpenTab(main, "Network");
        // Ann's row in Bob's Network tab shows the new-message mark.
        assertTrue(NewMessageMark(network, "Ann Lee"));
        talk = Ash14Start.Tap(network, "Ann Lee");
        assertTrue(Texts(talk), Texts(talk).contains("Hello Bob\n") && Texts(talk).contains("Lunch at noon?\n"));
        Send(talk, "Yes, at noon");
        Ash14Start.Idle(5);
        Ash14Start.Leave();

        main = LogIn(ANN, "ash2014");
        Ash14Start.Tap(Open(main, "urn:norbera:all:userprofile::"), "Synchronize");
        talk = Open(main, "urn:norbera:all:messaging:id:" + BOB);
        // Ann's own Synchronize brings Bob's reply into her conversation.
        assertTrue(Texts(talk), Texts(talk).contains("Yes, at noon\n"));
    }

    @Test
    public void aCommentOnASessionReachesEveryUser() throws Exception {
        Activity comments = Ash14Start.Tap(Open(LogIn(ANN, "ash2014"), "urn:norbera:all:agenda:id:s101"), "Comment");
        Send(comments, "Great talk on ash decline");
        Ash14Start.Idle(5);
        Ash14Start.Leave();

        // No Synchronize is tapped here: Bob sees Ann's comment as soon as the session's comments
        // screen opens.
        comments = Ash14Start.Tap(Open(LogIn(BOB, "ash2015"), "urn:norbera:all:agenda:id:s101"), "Comment");
        assertTrue(Texts(comments), Texts(comments).contains("Ann Lee\n") && Texts(comments).contains("Great talk on ash decline\n"));
    }

    @Test
    public void aCommentOnASpeakerIsListedInItsThread() throws Exception {
        Activity main = LogIn(ANN, "ash2014");
        // The commenting screen is launched directly for speaker p1, using Ann's id as the profile
        // id.
        NorbeRaLaunchFactory.LaunchEPCommentingActivity(main, ApplicationData.GetUserProfile().GetMyId(), "speakers", "p1");
        Activity comments = Ash14Start.StartNext(main);
        Send(comments, "Clear slides, thank you");
        Ash14Start.Idle(5);
        // The thread shows the speaker's name along with the commenter's.
        assertTrue(Texts(comments), Texts(comments).contains("Maria Lindqvist\n") && Texts(comments).contains("Ann Lee\n"));
    }

    @Test
    public void aMessageArrivingAfterItsConversationWasLeftIsNotified() throws Exception {
        Activity main = LogIn(ANN, "ash2014");
        // The conversation is opened and left with back, so it is not open when the message
        // arrives.
        Ash14Start.Key(Open(main, "urn:norbera:all:messaging:id:" + BOB), "back");
        // Timestamp in whole seconds since the epoch.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // Fields are joined with single spaces. The empty field therefore puts two spaces between
        // "oto" and "message", and "Coming%3F" is the URL-encoded "Coming?". The whole item is
        // URL-encoded again as the items form value.
        String item = String.join(" ", "oto", "", "message", "to", URLEncoder.encode(ANN, "UTF-8"), ts, "store", "Coming%3F", ts);
        // Bob's sync is posted straight to the server's /userprofile/sync endpoint, with no second
        // app involved.
        HttpURLConnection bob = (HttpURLConnection) new URL("http://127.0.0.1:" + ContentServer.PORT + "/userprofile/sync").openConnection();
        bob.setDoOutput(true);
        try (OutputStream out = bob.getOutputStream()) { // Bob's device syncs the message he sent
            out.write(("username=" + URLEncoder.encode(BOB, "UTF-8") + "&password=ash2015&channel=normal&since=0&items="
                    + URLEncoder.encode(item, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The test requires the reply's first line to be "code=0" before Ann synchronizes.
        assertTrue(new String(bob.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("code=0\n"));
        Ash14Start.Tap(Open(main, "urn:norbera:all:userprofile::"), "Synchronize");
        // The text "Bob Park" here belongs to the notification, and tapping it opens the
        // conversation.
        Activity talk = Ash14Start.Tap(main, "Bob Park"); // the notification
        assertTrue(Texts(talk), talk instanceof EPMessagingActivity && Texts(talk).contains("Coming?\n"));
    }

    @Test
    public void aClaimedCreditIsListedAndKeptByTheService() throws Exception {
        Activity session = Open(LogIn(ANN, "ash2014"), "urn:norbera:all:agenda:id:s102");
        Activity credits = Ash14Start.Tap(Ash14Start.Tap(session, "Credit"), "OK");
        // The expected row includes the "▼" mark between the credit type and the date.
        String claimed = "CME Credit\n▼\nMonday, May 12, 2014\n10:30 AM - 11:30 AM\nEmerald Ash Borer: Ten Years On\n";
        assertTrue(Texts(credits), Texts(credits).contains(claimed));
        Ash14Start.Leave();

        LogIn(BOB, "ash2015"); // the device passed on: Ann's data is deleted
        Ash14Start.Leave();
        Activity main = LogIn(ANN, "ash2014");
        Ash14Start.Tap(Open(main, "urn:norbera:all:userprofile::"), "Synchronize");
        credits = Open(main, "urn:norbera:all:agenda:credit:");
        // Ann's local data was deleted when Bob logged in, so the claimed credit can only have
        // come back from the server through her Synchronize.
        assertTrue(Texts(credits), Texts(credits).contains(claimed));
    }

    @Test
    public void messagesOfOneSecondAreAllKeptWhileANoteReplacesItsValue() throws Exception {
        Ash14Start.StartApp();
        UserProfile up = ApplicationData.GetUserProfile();
        // Both messages share the timestamp 1399903200 and both are kept. The second note for s101
        // replaces the first value.
        up.AddWithPerm("oto", "message", "to", BOB, "1399903200", "store", "Hello Bob");
        up.AddWithPerm("oto", "message", "to", BOB, "1399903200", "store", "Lunch at noon?");
        up.Add("agenda", "note", "s101", "", "store", "Bring a hand lens");
        up.Add("agenda", "note", "s101", "", "store", "Bring two hand lenses");

        ArrayList<String> vals = new ArrayList<>();
        up.GetMessages(BOB, vals, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        assertEquals("[Hello Bob, Lunch at noon?]", vals.toString());
        // The same list is passed again. The assertion shows it then holds only the note's value,
        // with the message values gone.
        up.FindItemsByTableTypeAndId("agenda", "note", "s101", "val", vals);
        assertEquals("[Bring two hand lenses]", vals.toString());
    }

    @Test
    public void aSyncTheServiceRefusesIsReportedAndChangesNothing() throws Exception {
        Activity main = LogIn(ANN, "ash2014");
        Activity page = Ash14Start.Page(Ash14Start.OpenTab(main, "Settings"), WEB + "action:ep_up_settings");
        page = Ash14Start.Page(page, Action("ep_up_logout_sync"));
        // The first logout sync succeeds while the server knows Ann.
        assertTrue(Texts(page), Texts(page).contains("Log Out\nSync complete\n"));

        UserProfile up = ApplicationData.GetUserProfile();
        // The last local timestamp is kept so the test can show that the failed sync did not move
        // it.
        String synced = up.GetLastLocalTs();
        ContentServer.Start(); // the service starts anew: it knows no user
        Ash14Start.Idle(1);
        page = Ash14Start.Page(page, Action("ep_up_logout_sync"));
        assertTrue(Texts(page), Texts(page).contains("Log Out\nSync failed\n"));
        // The refused sync records error code 1001 and leaves the last local timestamp as it was.
        assertEquals(1001, up.GetLastErrCode());
        assertEquals(synced, up.GetLastLocalTs());
    }
}
