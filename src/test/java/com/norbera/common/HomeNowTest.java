/*
 * Drives the sample event's app under Robolectric through its Home and Now tabs, a custom page,
 * the favourites' e-mail action and the rate prompt, and asserts on the text that Ash14Start's
 * Texts helper reads from each screen. Tests that change the user's schedule with an add_sched URN
 * undo it in a finally block with the matching rem_sched URN, so the schedule stays the same for
 * later tests even when an assertion fails. Each test starts the app itself, some at a given event
 * clock.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Texts;
import static com.norbera.ash14.Ash14Start.Open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.norbera.ash14.Ash14Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 Home, J3 Now, J26 custom pages, J40 e-mail of the favourites, J46 rate prompt, on the sample event. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeNowTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test's StartApp call
     * follows a Leave.
     */
    @After
    public void LeaveTheApp() {
        Ash14Start.Leave();
    }

    @Test
    public void homeFillsTheSessionsAtTheEventsClock() throws Exception {
        // The clock given falls inside the keynote's 09:00 AM-10:00 AM slot that the expected rows
        // below show.
        Activity main = Ash14Start.StartApp("2014-05-12T09:30");
        // Scheduling s101 is what puts the keynote under "My schedule today"; the finally block
        // removes it again.
        NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:add_sched:s101");
        try {
            String home = Texts(Ash14Start.OpenTab(main, "Home"));
            String keynote = "Opening Keynote: Ash Trees in a Changing Climate\n09:00 AM-10:00 AM 05/12\nHall A\n";
            // The whole run of headings and rows must appear in one piece, so this pins the order
            // of the sections and shows that each of the first two holds only the keynote row.
            assertTrue(home, home.contains("Starting soon\n" + keynote + "My schedule today\n" + keynote + "Messages\n"));
            // No literal "##" may remain in the text, and the Seed Banking session must not appear
            // on Home at this clock.
            assertTrue(home, !home.contains("##") && !home.contains("Seed Banking"));
        } finally {
            NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:rem_sched:s101");
        }
    }

    @Test
    public void homeShowsAnAlertThatArrivesAfterItsFirstBuild() throws Exception {
        Activity home = Ash14Start.OpenTab(Ash14Start.StartApp("2014-05-12T11:50"), "Home");
        // The noon poster alert must be absent from the first build at 11:50.
        assertTrue(Texts(home), !Texts(home).contains("Poster session at noon"));
        // Idle takes seconds, so 15 * 60 = 900 moves the clock from 11:50 to 12:05, past noon.
        Ash14Start.Idle(15 * 60); // its refresh loads the page into the hidden view, shown once loaded
        assertTrue(Texts(home), Texts(home).contains("Alerts\nRegistration is open\n") && Texts(home).contains("Poster session at noon\n"));
    }

    @Test
    public void nowsFirstRowOpensTheMoreList() throws Exception {
        // Tap returns the activity in front after tapping the row labelled with local string 73.
        Activity more = Ash14Start.Tap(Ash14Start.OpenTab(Ash14Start.StartApp(), "Now"), EPLocal.GetString(73));
        assertTrue(more instanceof MoreActivity);
        // startsWith fixes both the first three rows and their order.
        assertTrue(Texts(more), Texts(more).startsWith("Maps\nMedia\nSearch\n"));
    }

    @Test
    public void customPageShowsItsTextWithTokensFilled() throws Exception {
        Activity page = Open(Ash14Start.StartApp(), "urn:norbera:all:custom:id:visitor");
        assertTrue(page instanceof CustomIntHtmlViewActivity);
        assertTrue(Texts(page), Texts(page).contains("Visitor Information\nThe registration desk"));
        // The event code must be shown, and no "##" may be left anywhere in the page's text.
        assertTrue(Texts(page), Texts(page).contains("Event code: ash14.") && !Texts(page).contains("##"));
    }

    @Test
    public void favoritesMailsTheNotes() throws Exception {
        Activity main = Ash14Start.StartApp();
        // s104 is scheduled so that the favourites list has an entry to mail; it is removed again
        // in finally.
        NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:add_sched:s104");
        try {
            Activity favorites = Open(main, "urn:norbera:all:favorites::");
            assertTrue(favorites instanceof FavoritesActivity);
            // Tapping local string 37 leaves the favourites screen in front, so the mail goes out
            // as an intent to another app rather than as a new screen.
            assertEquals(favorites, Ash14Start.Tap(favorites, EPLocal.GetString(37)));
            // The newest intent handed on is the last element of handedOn.
            Intent mail = Ash14Start.handedOn.get(Ash14Start.handedOn.size() - 1);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Biological Control Field Trials"));
        } finally {
            NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:rem_sched:s104");
        }
    }

    @Test
    public void emailNotesOfAnEntryWithoutViewsSaysThereIsNothingToSend() throws Exception {
        Activity main = Ash14Start.StartApp();
        // Defines an EmailNotes activity with an empty definition; per the comment, that screen
        // builds no views.
        StartUpTest.DefineActivity(main, "EmailNotes", ""); // the screen builds no views
        // Adds an "E-mail Notes" tab item that points at it, so OpenTab can reach it by its label.
        ApplicationData.GetLayoutXml(main).GetLayout().InsertLayoutItem("notes", "E-mail Notes", "tab_media", "EmailNotes", "");
        Ash14Start.OpenTab(main, "E-mail Notes");
        assertEquals(EPLocal.GetString(78), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptShowsOnTheTenthStart() throws Exception {
        Ash14Start.StartApp();
        UserProfile up = ApplicationData.GetUserProfile();
        // The stored restart count, as a string.
        String restarts = up.GetItem("app", "restart", "", up.GetUID(), false).GetVal();
        // Increments by 9 minus the count, which leaves the count at 9; for example, a count of 4
        // is increased by 5.
        up.Increment("app", "restart", "", up.GetUID(), String.valueOf(9 - Integer.parseInt(restarts)));
        // Leaving first lets the next StartApp run as a new start.
        Ash14Start.Leave();
        try {
            Ash14Start.OpenTab(Ash14Start.StartApp(), "Home");
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt != null && prompt.isShowing());
            assertEquals(EPLocal.GetString(496), shadowOf(prompt).getTitle().toString());
        } finally {
            // Applies the opposite of the earlier increment; with a count of 4 that is 4 - 9 = -5.
            up.Increment("app", "restart", "", up.GetUID(), String.valueOf(Integer.parseInt(restarts) - 9));
        }
    }
}
