package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

/** J27 journal, J38 QR card, J23 maps of rooms, J17 sessions near me, from the start with the content server. */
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
        ContentServer.Stop();
        ForgetLibraries();
    }

    /** The libraries (and the journal that holds one) are kept for the process; each test opens its own. */
    private static void ForgetLibraries() {
        ReflectionHelpers.setStaticField(ApplicationData.class, "eventImageLibrary", null);
        Object appData = ReflectionHelpers.getStaticField(ApplicationData.class, "appData");
        if (appData != null) {
            ReflectionHelpers.setField(appData, "journalLibrary", null);
            ReflectionHelpers.setField(appData, "journalManager", null);
        }
    }

    /** The picture of the first image view at or below view that shows one. */
    private static Bitmap Shown(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Bitmap found = Shown(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity Session(Activity main, String id) {
        NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:id:" + id);
        return Ash14Start.StartNext(main);
    }

    @Test
    public void journalListsItsIssuesWithCoversAndSearchOpensAnArticleOfItsIssue() throws Exception {
        Activity main = Ash14Start.StartApp("2014-05-12T10:00");
        Activity journal = Ash14Start.OpenTab(main, "Journal");
        String issues = Texts(journal);
        assertTrue(issues, issues.contains("Summer 2014: Seed and Canopy\nVol. 5, No. 2\nSpring 2014: The Borer Years\nVol. 5, No. 1\n"));
        assertEquals("the latest issue's cover", 0xFF8A4A2E, Shown(journal.getWindow().getDecorView()).getPixel(1, 1));
        assertNotNull("the issue's file", ApplicationData.Get(main).GetJournalLibrary(main).GetItem("http://127.0.0.1:8090/journal/v5n2.pdf"));

        NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:search");
        Activity search = Ash14Start.StartNext(main);
        Ash14Start.Type(search, "Satellite");
        Ash14Start.Tap(search, EPLocal.GetString(102));
        String rows = Texts(search);
        assertTrue(rows, rows.contains("Articles\n") && rows.contains("\nTracking the Borer by Satellite\n"));
        Activity article = Ash14Start.Tap(search, "Tracking the Borer by Satellite");
        assertTrue(article instanceof IntHtmlViewActivity);
        assertTrue(Texts(article), Texts(article).contains("Spring 2014: The Borer Years\nhttp://127.0.0.1:8090/journal/v5n1_a1.html\n"));
    }

    @Test
    public void qrScreenShowsACodeThatDecodesToTheCard() throws Exception {
        Activity share = Ash14Start.OpenTab(Ash14Start.StartApp(), "Share");
        try {
            Activity editor = Ash14Start.Tap(share, "QR");
            Ash14Start.Type(editor, "Anna");
            Activity qr = Ash14Start.Tap(Ash14Start.Tap(editor, "OK"), "QR");
            assertTrue(qr instanceof QRActivity);

            Bitmap code = Shown(qr.getWindow().getDecorView());
            int[] pixels = new int[code.getWidth() * code.getHeight()];
            code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
            String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
            assertEquals(QRActivity.GetMyCard(qr), read);
            assertTrue(read, read.startsWith("MECARD:") && read.contains("Anna"));
        } finally {
            ApplicationData.GetUserProfile().Remove("user", "contact", "mecard");
        }
    }

    @Test
    public void sessionRoomOpensTheServedMapThatHoldsIt() throws Exception {
        Activity map = Ash14Start.Tap(Session(Ash14Start.StartApp(), "s101"), "Hall A");
        assertTrue(map instanceof MapActivity);
        assertEquals("the Exhibit Hall map, not the first", 0xFF7A96BA, Shown(map.getWindow().getDecorView()).getPixel(240, 180));
    }

    @Test
    public void roomOnNoMapShowsNoMap() throws Exception {
        Activity main = Ash14Start.StartApp();
        NorbeRaLaunchFactory.LaunchMapActivity(main, main, "Lobby");
        Activity map = Ash14Start.StartNext(main);
        assertTrue(Texts(map), Texts(map).contains("Lobby\n"));
        assertNull("not the first map", Shown(map.getWindow().getDecorView()));
    }

    @Test
    public void nearMeListsTheConcurrentSessionNextDoor() throws Exception {
        Activity nearMe = Ash14Start.Tap(Session(Ash14Start.StartApp(), "s102"), "Near Me");
        assertTrue(nearMe instanceof AgendaNearMeActivity);
        String sessions = Texts(nearMe);
        assertTrue(sessions, sessions.contains("10:30 AM - 11:30 AM\nSeed Banking for Ash Species\nRoom 202\n"));
        assertTrue(sessions, !sessions.contains("Emerald Ash Borer"));
    }
}
