/*
 * Runs the schedule sync and the iCal upload against the content server, and checks the Twitter
 * list. Before each test the server starts and the user is registered on it; after each test
 * FreshInstall runs and the server stops. SignedIn logs in on the Settings page, and FreshInstall
 * between sign-ins stands for another device, so a schedule can carry over only through the
 * server.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norbera.ash14.Ash14Start;
import com.norbera.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** J12 the schedule synced between a user's devices or uploaded as iCal, and J42 the Twitter search, against the content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleSyncTwitterTest {

    private static final String WEB = "urn:norbera:all:webview:";
    /**
     * The JSON sent to the web view: the profile login action with the same credentials that are
     * registered before each test.
     */
    private static final String LOGIN = "{\"urn\":\"" + WEB + "action:ep_up_login\",\"username\":\"ann@example.org\",\"password\":\"ash2014\"}";
    private static final String KEYNOTE = "Opening Keynote: Ash Trees in a Changing Climate";
    private static final String BORER = "Emerald Ash Borer: Ten Years On";

    @Before
    public void StartServer() throws Exception {
        ContentServer.Start();
        // Registers the account with password ash2014; the tests treat ash2013 as the wrong
        // password.
        Ash14Start.Registered("ann@example.org", "ash2014", "Ann", "Lee");
    }

    @After
    public void LeaveTheApp() {
        Ash14Start.FreshInstall();
        ContentServer.Stop();
    }

    /** On the Settings page: the schedule login with this password, the profile login; then back to the tabs. */
    private static Activity SignedIn(Activity main, String schedulePassword) throws Exception {
        Activity settings = Ash14Start.OpenTab(main, "Settings");
        Ash14Start.Page(settings, WEB + "action:ep_ics_settings");
        // "user;password" fills the two login fields.
        Ash14Start.Type(settings, "ann@example.org;" + schedulePassword);
        Ash14Start.Tap(settings, "OK");
        Ash14Start.Tap(Ash14Start.Page(Ash14Start.Page(settings, WEB + "action:ep_up_settings"), LOGIN), "Close");
        // Going back and then StartNext brings the tabbed screen back before main is returned.
        settings.onBackPressed();
        Ash14Start.StartNext(settings);
        return main;
    }

    @Test
    public void sessionsAddedOrRemovedOnOneDeviceReachTheNextAtItsSync() throws Exception {
        Activity main = SignedIn(Ash14Start.StartApp("2014-05-12T08:00"), "ash2014");
        // Both session ids in one URN are added together.
        NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:add_sched:s101:s102");
        // Per the comment, this sync has to happen before FreshInstall, or the additions never
        // leave the device.
        Ash14Start.OpenTab(main, "Schedule"); // the schedule screen syncs

        Ash14Start.FreshInstall(); // a second device
        main = SignedIn(Ash14Start.StartApp(), "ash2014");
        String schedule = Texts(Ash14Start.OpenTab(main, "Schedule"));
        assertTrue(schedule, schedule.contains(KEYNOTE) && schedule.contains(BORER));
        // The popover has to be closed before the session rows can be tapped.
        Ash14Start.Tap(main, "9 AM"); // closes the first-visit popover
        // Taps the Borer session's row, then its Schedule button.
        Ash14Start.Tap(Ash14Start.Tap(main, BORER), "Schedule"); // the session's button removes it and syncs

        Ash14Start.FreshInstall(); // a third device
        main = SignedIn(Ash14Start.StartApp(), "ash2014");
        schedule = Texts(Ash14Start.OpenTab(main, "Schedule"));
        // The keynote stays and the removed Borer session is gone on the third device.
        assertTrue(schedule, schedule.contains(KEYNOTE) && !schedule.contains(BORER));
    }

    @Test
    public void aWrongSchedulePasswordIsRefused() throws Exception {
        // The wrong password is entered at sign-in; the refusal shows as a toast once the Schedule
        // tab is opened.
        Ash14Start.OpenTab(SignedIn(Ash14Start.StartApp(), "ash2013"), "Schedule");
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theICalUploadIsKeptAndAWrongLoginRefused() throws Exception {
        // SetDefine returns the previous value, which the finally block restores.
        String mode = Ash14Start.SetDefine("EP_ICS_MODE", "Upload");
        try {
            Activity session = Ash14Start.Open(Ash14Start.StartApp(), "urn:norbera:all:agenda:id:s101");
            Activity shown = Ash14Start.Tap(session, "Schedule"); // the schedule login is asked for
            Ash14Start.Type(shown, "ann@example.org;ash2013");
            Ash14Start.Tap(shown, "OK");
            assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
            // After the refusal, the same screen asks for the login again.
            Ash14Start.Type(shown, "ann@example.org;ash2014"); // asked again
            Ash14Start.Tap(shown, "OK");
            HttpURLConnection calendar = (HttpURLConnection) new URL(ApplicationData.GetDefine(session, "EP_ICS_UPLOAD_URL")).openConnection();
            // HTTP Basic authentication, the Base64 of "user:password".
            calendar.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("ann@example.org:ash2014".getBytes()));
            String ics = new String(calendar.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The calendar must be iCal, and its UID must combine the session id, the event code
            // and the user.
            assertTrue(ics, ics.startsWith("BEGIN:VCALENDAR") && ics.contains("UID:s101-ash14-ann@example.org@"));
        } finally {
            Ash14Start.SetDefine("EP_ICS_MODE", mode);
        }
    }

    @Test
    public void twitterListsTheMatchingTweetsNewestFirstAndNowAndHomeShowThem() throws Exception {
        Activity main = Ash14Start.StartApp();
        String twitter = Texts(Ash14Start.OpenTab(main, "Twitter"));
        // The three #ash14 tweets must appear in this order, newest first.
        assertTrue(twitter, twitter.contains("maria_lindqvist\nPacked room for the opening keynote on ash dieback #ash14\n"
                + "AshSociety\nPosters go up in the Exhibit Hall before lunch #ash14\n"
                + "AshSociety\nRegistration at #ash14 opens at 8 tomorrow, badges at the east entrance\n"));
        // Tweets tagged #oak15 are left out.
        assertTrue(twitter, !twitter.contains("#oak15"));

        // Now and Home show the newest tweet under a Twitter heading.
        String newest = "Twitter\nmaria_lindqvist\nPacked room for the opening keynote on ash dieback #ash14\n";
        assertTrue(newest, Texts(Ash14Start.OpenTab(main, "Now")).contains(newest));
        assertTrue(newest, Texts(Ash14Start.OpenTab(main, "Home")).contains(newest));
    }
}
