/*
 * Drives the app under Robolectric against a locally started ContentServer and checks what it
 * shows, hands on or stores for served alerts, media, ads, event codes and new builds. Each test
 * starts with loaded libraries forgotten and the server running. It ends by leaving the app,
 * stopping the server and forgetting libraries again, so what one test loads does not reach the
 * next. Tests that need altered content copy the served tree with Ash14Start.CopyWww, edit the
 * copy and restart ContentServer on it before StartApp runs. Results are read as collected screen
 * text, as views found by tag, or as pixels of rendered bitmaps.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.ForgetLibraries;
import static com.norbera.ash14.Ash14Start.Open;
import static com.norbera.ash14.Ash14Start.Shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.norbera.ash14.Ash14Start;
import com.norbera.ash14.NorbeRaMain;
import com.norbera.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J24/J25 media, J30 alerts, J31 ads, J43 another event and J44 content update, against the content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerJobsTest {

    @Before
    public void StartServer() throws Exception {
        // Libraries are forgotten before the server starts as well as after each test, so a test
        // does not depend on what ran before it, even in another class.
        ForgetLibraries();
        ContentServer.Start();
    }

    @After
    public void LeaveTheApp() {
        // Teardown order: the app is left while the server still runs, then the server stops, then
        // loaded libraries are dropped.
        Ash14Start.Leave();
        ContentServer.Stop();
        ForgetLibraries();
    }

    /**
     * Flattens a view tree into one string through Ash14Start.CollectTexts. The assertions below
     * look for a text followed by "\n", so a longer text that begins the same way does not count
     * as a match.
     */
    private static String Texts(View view) {
        StringBuilder out = new StringBuilder();
        Ash14Start.CollectTexts(view, out);
        return out.toString();
    }

    /**
     * Depth-first search for the first view whose tag equals tag. Calling equals on tag copes with
     * views that have no tag. Null comes back when nothing in the tree matches. For example, a
     * session screen searched for "urn:norbera:all:speakers:id:p1" yields the ad cell carrying
     * that tag.
     */
    private static View Tagged(View view, String tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = Tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void nowListsTheServedAlertsOfTheMoment() throws Exception {
        // The app's clock is set to 10:00 on the first day, so the Now tab lists only alerts whose
        // start has passed by then.
        Activity main = Ash14Start.StartApp("2014-05-12T10:00");
        String now = Texts(Ash14Start.OpenTab(main, "Now").getWindow().getDecorView());
        assertTrue(now, now.contains("Registration is open\n"));
        assertTrue("the server's feed, not the bundled one", now.contains("Room 201 has moved\n"));
        assertFalse("the noon alert waits for its start", now.contains("Poster session at noon"));
    }

    /** Serves the sample's alerts with item added, as the event's publisher may write it; returns the served file. */
    private static File ServeAlertsWith(String item) throws Exception {
        // Works on a copy so that the sample files stay unchanged for the other tests.
        File www = Ash14Start.CopyWww();
        File alerts = new File(www, "doc/clients/ash14/data/alert.xml");
        String xml = new String(Files.readAllBytes(alerts.toPath()), StandardCharsets.UTF_8);
        // The item is spliced in just before the closing Media tag, making it the feed's last
        // item. An empty item leaves the text as it was, but the copy is still served.
        Files.write(alerts.toPath(), xml.replace("</Media>", item + "</Media>").getBytes(StandardCharsets.UTF_8));
        // ContentServer restarts on the copied directory. The returned file can still be rewritten
        // while served, as the changed-alert test does.
        ContentServer.Start(www);
        return alerts;
    }

    @Test
    public void anAlertWhoseLocationLacksItsLongitudeLeavesTheOthersListed() throws Exception {
        // The added alert's location icon URN is malformed. Only the presence of another alert is
        // asserted, so the test holds as long as the bad item does not stop the listing.
        ServeAlertsWith("<Item id=\"a4\" start=\"2014-05-12 07:00:00\" stop=\"2014-05-12 17:00:00\"><Type s=\"alert\"/>"
                + "<Name s=\"Lost and found\"/><Desc>At the desk.</Desc><Icon s=\"urn:norbera:all:location:gps:44.98:200:inside\"/></Item>");
        String now = Texts(Ash14Start.OpenTab(Ash14Start.StartApp("2014-05-12T10:00"), "Now").getWindow().getDecorView());
        assertTrue(now, now.contains("Registration is open\n"));
    }

    @Test
    public void anAlertWithoutANameOpensItsTextWhenTapped() throws Exception {
        // The alert has a Desc but no Name, so the Now tab must show the description as the row's
        // text for Tap to find it.
        ServeAlertsWith("<Item id=\"a5\" start=\"2014-05-12 07:00:00\" stop=\"2014-05-12 17:00:00\"><Type s=\"alert\"/>"
                + "<Desc>Coffee is served in the lobby.</Desc></Item>");
        Activity now = Ash14Start.OpenTab(Ash14Start.StartApp("2014-05-12T10:00"), "Now");
        Activity page = Ash14Start.Tap(now, "Coffee is served in the lobby.");
        // Tapping such a row opens its text in a WebActivity.
        assertTrue(page.toString(), page instanceof WebActivity);
    }

    @Test
    public void anAlertTheServerChangesIsNotifiedAsChanged() throws Exception {
        // An empty item serves the sample alerts unchanged, but from a copy that the test can
        // rewrite.
        File alerts = ServeAlertsWith("");
        Activity main = Ash14Start.StartApp("2014-05-12T11:05"); // the noon alert's alarm is set
        String xml = new String(Files.readAllBytes(alerts.toPath()), StandardCharsets.UTF_8);
        // The noon alert's name changes in the served file after its alarm was set. The
        // notification can show the new name only if the feed was fetched again before the alarm
        // fired.
        Files.write(alerts.toPath(), xml.replace("Poster session at noon", "Poster session moved to Hall B").getBytes(StandardCharsets.UTF_8));
        Ash14Start.Idle(56 * 60); // to 12:02: the feed is fetched every 15 minutes (11:50, 12:05); the alarm fires at noon
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationTest.Reminder finds a notification by its text; non-null means the changed
        // name was notified.
        assertTrue("notified as changed", NotificationTest.Reminder(manager, "Poster session moved to Hall B") != null);
    }

    @Test
    public void sessionAdCellShowsTheServedAdAndOpensTheSpeakerWithHerServedPhoto() throws Exception {
        Activity main = Ash14Start.StartApp();
        Activity session = Open(main, "urn:norbera:all:agenda:id:s101");
        View ad = Tagged(session.getWindow().getDecorView(), "urn:norbera:all:speakers:id:p1");
        // The ad cell is rendered to a bitmap and pixel (1, 1) is compared with the colour of the
        // served ad image.
        assertEquals(0xFFE08A1E, Shown(ad).getPixel(1, 1));

        Activity speaker = Ash14Start.Tap(session, "urn:norbera:all:speakers:id:p1");
        assertTrue(speaker instanceof SpeakerViewActivity);
        assertTrue(Texts(speaker.getWindow().getDecorView()).contains("Maria Lindqvist\n"));
        // The speaker page's pixel is compared with a different colour from the ad's. This shows
        // that the page drew her served photo rather than reusing the ad.
        assertEquals(0xFF2E8A57, Shown(speaker.getWindow().getDecorView()).getPixel(1, 1));
    }

    @Test
    public void pdfRowHandsTheDownloadedFileOnAndXpubRowShowsItsSlides() throws Exception {
        Activity media = Ash14Start.OpenTab(Ash14Start.StartApp(), "Media");
        Ash14Start.Tap(media, "Keynote Slides");
        // Tapping a PDF row records the intent it hands to another app in Ash14Start.handedOn; the
        // first recorded intent is checked.
        Intent viewer = Ash14Start.handedOn.get(0);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The handed-on file must match the served keynote.pdf byte for byte, so the download is
        // complete and unaltered.
        assertArrayEquals(Files.readAllBytes(new File("stubs/www/media/keynote.pdf").toPath()),
                Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));

        Activity slides = Ash14Start.Tap(media, "Ash Decline Slides");
        assertTrue(slides instanceof SlidesActivity);
        assertTrue(Texts(slides.getWindow().getDecorView()).contains("Ash Decline: Three Seasons of Surveys\n"));
        Bitmap first = Shown(slides.getWindow().getDecorView());
        // Only the first slide's bitmap width, 320 pixels, is checked.
        assertEquals(320, first.getWidth());
    }

    @Test
    public void pdfTheServerAnswers404IsNotHandedOn() throws Exception {
        File www = Ash14Start.CopyWww();
        // Deleting the PDF from the copy makes the server answer 404 for it. The delete is
        // asserted so that a wrong path fails the test here.
        assertTrue(new File(www, "media/keynote.pdf").delete());
        ContentServer.Start(www);
        Activity media = Ash14Start.OpenTab(Ash14Start.StartApp(), "Media");
        Ash14Start.Tap(media, "Keynote Slides");
        // The expected toast is localized string 27 followed by "!". No intent may be recorded.
        assertEquals(EPLocal.GetString(27) + "!", ShadowToast.getTextOfLatestToast());
        assertTrue(Ash14Start.handedOn.isEmpty());
    }

    @Test
    public void aCodeOfTheSecondEventListsItAndOpeningItSwitchesToIt() throws Exception {
        // definesXml is saved because opening another event replaces it. The finally block
        // restores it and sets the current event back to ash14, so later tests start on the sample
        // event.
        Object defines = ReflectionHelpers.getStaticField(ApplicationData.class, "definesXml");
        Activity main = Ash14Start.StartApp();
        Activity find = Ash14Start.OpenTab(main, "Events");
        // The More tab's current activity is held so the test can later check that the switch asks
        // it to finish.
        Activity more = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        try {
            // An event code typed in the Events tab and confirmed with OK lists the events that
            // the server returns for that code.
            Ash14Start.Type(find, "ashsociety");
            Activity list = Ash14Start.Tap(find, "OK");
            assertTrue(list instanceof EventSelectionActivity);
            String events = Texts(list.getWindow().getDecorView());
            assertTrue(events, events.contains("Ash14 Annual Meeting\nOak Woodlands 2015\n"));

            Activity detail = Ash14Start.Tap(list, "Oak Woodlands 2015");
            // Confirming with localized string 82 on the event's detail page fetches the event and
            // restarts the app on it.
            Activity restarted = Ash14Start.Tap(detail, EPLocal.GetString(82));
            // After the switch, the confid setting names oak15, and oak15's external directory
            // holds a build 2 manifest and its course database.
            assertEquals("oak15", ApplicationData.GetSettingString("confid", find));
            File oak = new File(ApplicationData.GetExternalPath(find, "oak15"));
            assertTrue(new String(Files.readAllBytes(new File(oak, "manifest.xml").toPath())).contains("build=\"2\""));
            assertTrue(new File(oak, "course_2.jet").isFile());
            assertTrue("the More tab asks for a restart", more.isFinishing());
            assertTrue("the app starts again on the event", restarted instanceof NorbeRaMain && restarted != main
                    && Texts(restarted.getWindow().getDecorView()).contains("Woodland Ecology\n"));
        } finally {
            ApplicationData.SetCurrentConfid("ash14", find);
            ReflectionHelpers.setStaticField(ApplicationData.class, "definesXml", defines);
        }
    }

    @Test
    public void anUnknownEventCodeSaysTheEventIsNotAvailable() throws Exception {
        Activity find = Ash14Start.OpenTab(Ash14Start.StartApp(), "Events");
        // The code elm16 matches no event on the server, so a dialog shows localized string 167
        // instead of a list.
        Ash14Start.Type(find, "elm16");
        Ash14Start.Tap(find, "OK");
        String dialog = Texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(EPLocal.GetString(167) + "\n"));
    }

    @Test
    public void aHigherBuildOnTheServerIsDownloadedAndRunsAfterTheRestart() throws Exception {
        // PublishBuild(2) yields a tree announcing build 2. It is served before the app starts, so
        // the start-up check finds a build higher than the sample's.
        ContentServer.Start(Ash14Start.PublishBuild(2));
        Activity main = Ash14Start.StartApp();
        File event = new File(ApplicationData.GetExternalPath(main, "ash14"));
        // Before any restart, the build 2 package and manifest are already stored, and the dialog
        // shows localized string 262.
        assertTrue(new File(event, "package_2.zip").isFile());
        assertTrue(new String(Files.readAllBytes(new File(event, "manifest.xml").toPath())).contains("build=\"2\""));
        String dialog = Texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(EPLocal.GetString(262) + "\n"));

        Activity restarted = Ash14Start.Tap(main, EPLocal.GetString(265)); // a new process
        assertTrue(restarted instanceof NorbeRaMain && restarted != main);
        // After the restart, course_2.jet is in place and course_0.jet has been removed.
        assertTrue(new File(event, "course_2.jet").isFile() && !new File(event, "course_0.jet").exists());
        String about = Texts(Ash14Start.OpenTab(restarted, "About").getWindow().getDecorView());
        assertTrue(about, about.contains("Manifest:\n2\n"));
        // The latest dialog may still be the one from the first start, so null or a dialog that is
        // not showing both pass.
        assertTrue("no prompt again", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
