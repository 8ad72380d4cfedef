/*
 * Checks the app's start-up under Robolectric with no server: the tab host built from the sample
 * event, the files copied to its external directory, the splash, device keys, More items and the
 * About page. Most tests begin from Ash14Start.StartApp; the splash test instead prepares the host
 * and builds the main activity itself so it can watch the splash before the tabs appear. The test
 * that changes a define restores it in finally. DefineActivity is package-visible so that other
 * tests in the package can add activity entries.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norbera.ash14.Ash14Start;
import com.norbera.ash14.NorbeRaMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J1: launcher to tab host on the sample event, and J45: the About page. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startCopiesTheEventAndShowsTabsAndFirstScreen() throws Exception {
        Activity main = Ash14Start.StartApp();

        TabWidget tabs = main.findViewById(android.R.id.tabs);
        List<String> titles = new ArrayList<String>();
        // Each child of the tab widget is read as a TextView; the last title is localized string
        // 73.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Agenda", "Schedule", "Speakers", "Expo", EPLocal.GetString(73)), titles);

        // The first tab's screen counts the main sessions of each track from the course database.
        String screen = Texts(main);
        assertTrue(screen, screen.contains("Schedule at a Glance\n5\nEcology\n3\nPest Management\n2\n"));

        // The sample event is copied under its id ash14: the manifest, plus build 0 of the course
        // database and the layout.
        File eventDir = new File(ApplicationData.GetExternalPath(main, "ash14"));
        assertTrue(new File(eventDir, "manifest.xml").isFile());
        assertTrue(new File(eventDir, "course_0.jet").isFile());
        assertTrue(new File(eventDir, "layout_0.xml").isFile());

        UserProfile up = ApplicationData.GetUserProfile();
        // After the first start, the user profile records the platform as "Android" and the
        // restart item as "1".
        assertEquals("Android", up.GetItem("app", "os", "", up.GetUID(), false).GetVal());
        assertEquals("1", up.GetItem("app", "restart", "", up.GetUID(), false).GetVal());
    }

    @Test
    public void splashThenSponsorLogoComeBeforeTheTabs() throws Exception {
        Ash14Start.PrepareHost();
        NorbeRaMain main = Robolectric.buildActivity(NorbeRaMain.class).setup().get();
        // The splash is the last child of the content root's RelativeLayout, so it is drawn on top
        // of everything else.
        RelativeLayout root = (RelativeLayout) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        View splash = root.getChildAt(root.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // After 60 seconds of idling, the splash is either hidden or removed from its parent.
        Ash14Start.Idle(60);
        assertTrue(splash.getVisibility() != View.VISIBLE || splash.getParent() == null);
    }

    @Test
    public void testTabRunsItsChecksWithTheTestModeDefineSet() throws Exception {
        // SetDefine returns the old value, which the finally block puts back.
        String old = Ash14Start.SetDefine("EP_APP_TESTMODE", "true");
        try {
            String checks = Texts(Ash14Start.OpenTab(Ash14Start.StartApp(), "Test"));
            assertTrue(checks, checks.contains("All checks passed\n"));
        } finally {
            Ash14Start.SetDefine("EP_APP_TESTMODE", old);
        }
    }

    @Test
    public void menuSearchAndBackKeysAsADevicePressesThem() throws Exception {
        Activity main = Ash14Start.StartApp();
        Ash14Start.Key(main, "menu"); // the options menu: one item per layout item
        Activity journal = Ash14Start.Tap(main, "Journal");
        assertTrue(journal instanceof JournalActivity);
        Activity search = Ash14Start.Key(journal, "search");
        assertTrue(search instanceof GlobalSearchActivity);
        // Back on a screen opened from another returns the screen beneath it, first search to
        // journal and then journal to main.
        assertEquals(journal, Ash14Start.Key(search, "back"));
        assertEquals(main, Ash14Start.Key(journal, "back"));

        Ash14Start.Key(main, "menu");
        Ash14Start.Tap(main, "Speakers"); // a tab's item switches to it
        Activity speakers = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        assertTrue(speakers instanceof SpeakerListViewActivity);
        Ash14Start.Key(main, "back"); // on a tab's screen: the exit prompt
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The exit prompt's message is localized string 224; confirming with string 82 finishes
        // the current tab's screen.
        assertEquals(EPLocal.GetString(224), shadowOf(exit).getMessage().toString());
        Ash14Start.Tap(main, EPLocal.GetString(82));
        assertTrue(speakers.isFinishing());
    }

    /** Adds to the event's activity list an entry name on the base activity base, as an event's activity file may. */
    static void DefineActivity(Activity main, String name, String base) {
        // The entry goes into the activity list that ApplicationData holds for main. Only the name
        // and activity attributes are set.
        ActivityXml activities = ApplicationData.GetActivityXml(main);
        Element entry = activities.CreateElement("Activity");
        entry.setAttribute("name", name);
        entry.setAttribute("activity", base);
        activities.InsertElement(entry);
    }

    @Test
    public void aMoreItemOfAWebActivityTheActivityListLacksOpensItsPage() throws Exception {
        Activity main = Ash14Start.StartApp();
        // Web2 is not added to the activity list, yet the new tab's item still opens a
        // BaseWebViewActivity.
        ApplicationData.GetLayoutXml(main).GetLayout().InsertLayoutItem("blog", "Blog", "tab_media", "Web2", "");
        Activity page = Ash14Start.OpenTab(main, "Blog");
        assertTrue(page.toString(), page instanceof BaseWebViewActivity);
    }

    @Test
    public void aMoreItemWhoseBaseActivityIsUndefinedOpensNothing() throws Exception {
        Activity main = Ash14Start.StartApp();
        // Blog is defined on base Page, and the activity list has no entry for Page. Opening the
        // item therefore leaves the More screen showing.
        DefineActivity(main, "Blog", "Page");
        ApplicationData.GetLayoutXml(main).GetLayout().InsertLayoutItem("blog", "Blog", "tab_media", "Blog", "");
        Activity shown = Ash14Start.OpenTab(main, "Blog");
        assertTrue(shown.toString(), shown instanceof MoreActivity);
    }

    @Test
    public void aboutPageIsFilledFromDefinesAndBuild() throws Exception {
        Activity about = Ash14Start.OpenTab(Ash14Start.StartApp(), "About");
        assertTrue(about instanceof EPWebActivity);
        String page = Texts(about);
        assertTrue(page, page.contains("Ash14 Annual Meeting\nMay 12-13, 2014\n"));
        assertTrue(page, page.contains("Revision:\n1402\nBuild Date:\n20140501\n"));
        assertFalse(page, page.contains("##"));
    }
}
