package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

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
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Agenda", "Schedule", "Speakers", "Expo", EPLocal.GetString(73)), titles);

        // The first tab's screen counts the main sessions of each track from the course database.
        String screen = Texts(main);
        assertTrue(screen, screen.contains("Schedule at a Glance\n5\nEcology\n3\nPest Management\n2\n"));

        File eventDir = new File(ApplicationData.GetExternalPath(main, "ash14"));
        assertTrue(new File(eventDir, "manifest.xml").isFile());
        assertTrue(new File(eventDir, "course_0.jet").isFile());
        assertTrue(new File(eventDir, "layout_0.xml").isFile());

        UserProfile up = ApplicationData.GetUserProfile();
        assertEquals("Android", up.GetItem("app", "os", "", up.GetUID(), false).GetVal());
        assertEquals("1", up.GetItem("app", "restart", "", up.GetUID(), false).GetVal());
    }

    @Test
    public void splashThenSponsorLogoComeBeforeTheTabs() throws Exception {
        Ash14Start.PrepareHost();
        NorbeRaMain main = Robolectric.buildActivity(NorbeRaMain.class).setup().get();
        RelativeLayout root = (RelativeLayout) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        View splash = root.getChildAt(root.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        Ash14Start.Idle(60);
        assertTrue(splash.getVisibility() != View.VISIBLE || splash.getParent() == null);
    }

    @Test
    public void moreListMenuAndBackPrompt() throws Exception {
        Activity main = Ash14Start.StartApp();
        Activity first = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();

        Menu menu = new RoboMenu(first);
        first.onCreateOptionsMenu(menu);
        assertEquals(21, menu.size());
        assertEquals("Settings", menu.getItem(13).getTitle().toString());

        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertEquals(EPLocal.GetString(224), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ash14Start.Idle(1);
        assertTrue(first.isFinishing());

        Ash14Start.OpenTab(main, EPLocal.GetString(73));
        String more = Texts(main);
        assertTrue(more, more.startsWith("Maps\nMedia\nSearch\n"));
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
