/*
 * Checks the journal, the QR card and received cards, room maps and the near-me list against a
 * local content server that is started before each test and stopped after it, with ForgetLibraries
 * called on both sides. The MyCard and Scanned helpers put the user's own card or a scanned card
 * in front. Both kinds of card stay in storage after a test, so those tests remove them in finally
 * blocks; received cards also need ApplicationData's static contactsXml field set to null by
 * reflection.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.ForgetLibraries;
import static com.norbera.ash14.Ash14Start.Open;
import static com.norbera.ash14.Ash14Start.Shown;
import static com.norbera.ash14.Ash14Start.Texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norbera.ash14.Ash14Start;
import com.norbera.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** J27 journal, J38 QR card and received cards, J23 maps of rooms, J17 sessions near me, from the start with the content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalQrMapsTest {

    @Before
    public void StartServer() throws Exception {
        ForgetLibraries();
        ContentServer.Start();
    }

    @After
    public void LeaveTheApp() {
        Ash14Start.Leave();
        // The server is stopped only after the app has been left.
        ContentServer.Stop();
        ForgetLibraries();
    }

    @Test
    public void journalListsItsIssuesWithCoversAndSearchOpensAnArticleOfItsIssue() throws Exception {
        Activity main = Ash14Start.StartApp("2014-05-12T10:00");
        Activity journal = Ash14Start.OpenTab(main, "Journal");
        String issues = Texts(journal);
        // The issues appear newest first, Vol. 5 No. 2 before No. 1, each title followed by its
        // volume line.
        assertTrue(issues, issues.contains("Summer 2014: Seed and Canopy\nVol. 5, No. 2\nSpring 2014: The Borer Years\nVol. 5, No. 1\n"));
        // Shown returns a Bitmap of the decor view; the opaque ARGB colour at pixel (1, 1) stands
        // for the latest issue's cover.
        assertEquals("the latest issue's cover", 0xFF8A4A2E, Shown(journal.getWindow().getDecorView()).getPixel(1, 1));
        // The journal library holds the issue's file under its URL on the local server at port
        // 8090.
        assertNotNull("the issue's file", ApplicationData.Get(main).GetJournalLibrary(main).GetItem("http://127.0.0.1:8090/journal/v5n2.pdf"));

        Activity search = Open(main, "urn:norbera:all:search");
        Ash14Start.Type(search, "Satellite");
        // Local string 102 labels the search button, as it does on the results screen.
        Ash14Start.Tap(search, EPLocal.GetString(102));
        String rows = Texts(search);
        assertTrue(rows, rows.contains("Articles\n") && rows.contains("\nTracking the Borer by Satellite\n"));
        Activity article = Ash14Start.Tap(search, "Tracking the Borer by Satellite");
        assertTrue(article instanceof IntHtmlViewActivity);
        // The article's page names the Spring issue and the v5n1 URL, which shows that search
        // opened the article from its own issue.
        assertTrue(Texts(article), Texts(article).contains("Spring 2014: The Borer Years\nhttp://127.0.0.1:8090/journal/v5n1_a1.html\n"));

        Ash14Start.Type(search, "seed");
        Ash14Start.Tap(search, EPLocal.GetString(102));
        Ash14Start.Tap(search, "Summer 2014: Seed and Canopy");
        // Reads the first intent handed on to another app, which here is the PDF viewer.
        Intent viewer = Ash14Start.handedOn.get(0);
        assertEquals("application/pdf", viewer.getType());
        // The viewer's file must match the served copy byte for byte, so the download is complete.
        assertArrayEquals("the issue's PDF", Files.readAllBytes(new File("stubs/www/journal/v5n2.pdf").toPath()),
                Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
    }

    /** The Share tab's card, its fields typed into its editor (split by ";") and saved; returns the card shown then. */
    private static Activity MyCard(String fields) throws Exception {
        // Each call starts the app, then taps QR on the Share tab to reach the card editor.
        Activity editor = Ash14Start.Tap(Ash14Start.OpenTab(Ash14Start.StartApp(), "Share"), "QR");
        Ash14Start.Type(editor, fields);
        return Ash14Start.Tap(editor, "OK");
    }

    @Test
    public void qrScreenShowsACodeThatDecodesToTheCard() throws Exception {
        try {
            // Tapping "QR" on the saved card opens the code screen.
            Activity qr = Ash14Start.Tap(MyCard("Anna"), "QR");
            assertTrue(qr instanceof QRActivity);

            Bitmap code = Shown(qr.getWindow().getDecorView());
            // getPixels fills this array in row order with ARGB ints, which is the layout
            // RGBLuminanceSource takes.
            int[] pixels = new int[code.getWidth() * code.getHeight()];
            code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
            // HybridBinarizer turns the luminance into black and white, and QRCodeReader throws if
            // it finds no code, which fails the test.
            String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
            // The decoded text must equal the string the screen reports as the user's card.
            assertEquals(QRActivity.GetMyCard(qr), read);
            assertTrue(read, read.startsWith("MECARD:") && read.contains("Anna"));
        } finally {
            // Removes the saved card so that later tests start without one.
            ApplicationData.GetUserProfile().Remove("user", "contact", "mecard");
        }
    }

    @Test
    public void theShareCardsPhoneReachesTheDialer() throws Exception {
        try {
            // Fields are split by ";", so "Anna;Lee;;;+15550100" gives five fields with two empty
            // ones before the phone number; the tap then lands on that number.
            Ash14Start.Tap(MyCard("Anna;Lee;;;+15550100"), "+15550100");
            // Exactly one intent may be handed on.
            assertEquals("handed to the dialer", 1, Ash14Start.handedOn.size());
            assertEquals("tel:+15550100", String.valueOf(Ash14Start.handedOn.get(0).getData()));
        } finally {
            ApplicationData.GetUserProfile().Remove("user", "contact", "mecard");
        }
    }

    /** The Contacts tab's Scan, answered by the scanner app with card; returns the screen shown then. */
    private static Activity Scanned(Activity main, String card) throws Exception {
        Activity qr = Ash14Start.Tap(Ash14Start.OpenTab(main, "Contacts"), "Scan");
        // The first intent handed on must be the ZXing SCAN action, which asks the scanner app for
        // a code.
        assertEquals("com.google.zxing.client.android.SCAN", Ash14Start.handedOn.get(0).getAction());
        // Answer delivers the scanner's reply, with the card in the SCAN_RESULT extra.
        return Ash14Start.Answer(qr, new Intent().putExtra("SCAN_RESULT", card));
    }

    @Test
    public void aScannedCardIsStoredAndListedAndItsPhoneReachesTheDialer() throws Exception {
        Activity main = Ash14Start.StartApp();
        try {
            Activity contacts = Scanned(main, "MECARD:N:Reyes,Tom;TEL:+15550100;;");
            // The MECARD name "Reyes,Tom" is listed as "Tom Reyes", surname last.
            assertTrue(Texts(contacts), Texts(contacts).contains("Tom Reyes\n"));
            Ash14Start.Tap(Ash14Start.Tap(contacts, "Tom Reyes"), "+15550100");
            Intent dial = Ash14Start.handedOn.get(Ash14Start.handedOn.size() - 1);
            assertEquals("tel:+15550100", String.valueOf(dial.getData()));
        } finally {
            ApplicationData.DeleteContactsXml(main);
            // Nulls the cached field so the next test reads contacts afresh rather than from
            // memory.
            ReflectionHelpers.setStaticField(ApplicationData.class, "contactsXml", null);
        }
    }

    @Test
    public void editOnAReceivedCardOpensItsEditorAndTheChangeIsListed() throws Exception {
        Activity main = Ash14Start.StartApp();
        try {
            Activity contacts = Scanned(main, "MECARD:N:Reyes,Tom;ORG:Riverside Parks;;");
            Ash14Start.Tap(contacts, "Tom Reyes");
            Activity editor = Ash14Start.Tap(contacts, "Edit");
            assertTrue(editor instanceof ContactActivity);
            // Four fields with an empty third one; the fourth replaces Riverside Parks with City
            // Parks.
            Ash14Start.Type(editor, "Tom;Reyes;;City Parks");
            // OK returns to the contacts screen that opened the editor.
            assertEquals(contacts, Ash14Start.Tap(editor, "OK"));
            assertTrue(Texts(contacts), Texts(contacts).contains("Tom Reyes\nCity Parks\n"));
        } finally {
            ApplicationData.DeleteContactsXml(main);
            ReflectionHelpers.setStaticField(ApplicationData.class, "contactsXml", null);
        }
    }

    @Test
    public void aScannedCardWithQuotesAndAngleBracketsIsStillListedAfterARestart() throws Exception {
        Activity main = Ash14Start.StartApp();
        // The note holds quotes, an ampersand and angle brackets, which are all reserved in XML
        // markup.
        String card = "MECARD:N:Reyes,Tom;NOTE:Met at the \"Ash & Oak\" booth <12>;;";
        try {
            Scanned(main, card);
            // Leaving and starting again makes the list come from storage rather than from this
            // run.
            Ash14Start.Leave();
            main = Ash14Start.StartApp();
            Activity contacts = Ash14Start.OpenTab(main, "Contacts");
            assertTrue(Texts(contacts), Texts(contacts).contains("Tom Reyes\n"));
            ArrayList<String> cards = new ArrayList<>();
            QRActivity.GetReceivedContacts(main, cards);
            // Exactly one received card must come back, with the same text that was scanned.
            assertEquals(Arrays.asList(card), cards);
        } finally {
            ApplicationData.DeleteContactsXml(main);
            ReflectionHelpers.setStaticField(ApplicationData.class, "contactsXml", null);
        }
    }

    @Test
    public void sessionRoomOpensTheServedMapThatHoldsIt() throws Exception {
        // Opens session s101 and taps its room, Hall A.
        Activity map = Ash14Start.Tap(Open(Ash14Start.StartApp(), "urn:norbera:all:agenda:id:s101"), "Hall A");
        assertTrue(map instanceof MapActivity);
        // The pixel at (240, 180) must have the Exhibit Hall map's colour; the next test shows
        // that the first map differs at this point.
        assertEquals("the Exhibit Hall map, not the first", 0xFF7A96BA, Shown(map.getWindow().getDecorView()).getPixel(240, 180));
    }

    @Test
    public void mapsTabsDropDownChoosesTheExhibitHallMap() throws Exception {
        Activity maps = Ash14Start.OpenTab(Ash14Start.StartApp(), "Maps");
        assertNotEquals("the first map", 0xFF7A96BA, Shown(maps.getWindow().getDecorView()).getPixel(240, 180));
        // Choosing from the drop-down keeps the same maps screen in front.
        assertEquals(maps, Ash14Start.Tap(maps, "Exhibit Hall"));
        // the Exhibit Hall map is loaded (its served image, drawn as it arrives, is checked above through the session's room)
        assertEquals("http://127.0.0.1:8090/images/maps/map_hall.png", ReflectionHelpers.getField(maps, "mapName"));
    }

    @Test
    public void roomOnNoMapShowsNoMap() throws Exception {
        Activity main = Ash14Start.StartApp();
        // Asks for the map of a room, Lobby, that no map holds; StartNext then brings up the
        // screen that was launched.
        NorbeRaLaunchFactory.LaunchMapActivity(main, main, "Lobby");
        Activity map = Ash14Start.StartNext(main);
        assertTrue(Texts(map), Texts(map).contains("Lobby\n"));
        // Nothing is rendered here, so Shown gives null rather than falling back to the first map.
        assertNull("not the first map", Shown(map.getWindow().getDecorView()));
    }

    @Test
    public void nearMeListsTheConcurrentSessionNextDoor() throws Exception {
        Activity nearMe = Ash14Start.Tap(Open(Ash14Start.StartApp(), "urn:norbera:all:agenda:id:s102"), "Near Me");
        assertTrue(nearMe instanceof AgendaNearMeActivity);
        String sessions = Texts(nearMe);
        // The session next door in the same slot is listed, and the opened s102 session is not
        // listed itself.
        assertTrue(sessions, sessions.contains("10:30 AM - 11:30 AM\nSeed Banking for Ash Species\nRoom 202\n"));
        assertTrue(sessions, !sessions.contains("Emerald Ash Borer"));
    }
}
