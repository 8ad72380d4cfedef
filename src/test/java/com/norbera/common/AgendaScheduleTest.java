/*
 * Drives the app from its start screen through Ash14Start helpers and checks the agenda screens by
 * their visible text: track rows, the day grid and its paging, personal items, links that open
 * session lists or selectors, and the URN field parser. Each test reads a screen with Texts, and
 * expected fragments end in newlines so that they match whole lines in order. Tests that change a
 * define or store a filter put the old state back in a finally block, and LeaveTheApp is called
 * after each test.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Open;
import static com.norbera.ash14.Ash14Start.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbera.ash14.Ash14Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** J4 tracks, J6/J7 the day grid, J29 selections and selectors, on the sample event from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgendaScheduleTest {

    /**
     * JUnit runs this after every test, whether it passed or threw, so Ash14Start.Leave is reached
     * even when an assertion fails.
     */
    @After
    public void LeaveTheApp() {
        Ash14Start.Leave();
    }

    @Test
    public void trackRowOpensItsSessionsByDay() throws Exception {
        Activity sessions = Ash14Start.Tap(Ash14Start.StartApp(), "Pest Management");
        assertTrue(sessions instanceof AgendaCategoryViewActivity);
        String screen = Texts(sessions);
        assertTrue(screen, screen.contains("Pest Management\n"));
        // Day, time range and title are joined by newlines, so the fragment matches only when they
        // appear as consecutive lines in that order.
        assertTrue(screen, screen.contains("Monday, May 12, 2014\n10:30 AM - 11:30 AM\nEmerald Ash Borer: Ten Years On\n"));
        assertTrue(screen, screen.contains("Tuesday, May 13, 2014\n09:00 AM - 10:00 AM\nBiological Control Field Trials\n"));
        // A session from another track must be absent, so the list is not simply every session.
        assertTrue(screen, !screen.contains("Seed Banking"));
    }

    @Test
    public void dayGridBlockListsItsSessions() throws Exception {
        Activity main = Ash14Start.OpenTab(Ash14Start.StartApp(), "Schedule");
        View block = FindText(main.getWindow().getDecorView(), "Morning Workshops");
        // A zero height means the block exists but was never measured, and the later tap and
        // layout checks would then mean nothing.
        assertTrue("the grid is laid out", block != null && block.getHeight() > 0);

        Ash14Start.Tap(main, "9 AM"); // closes the first-visit popover
        Activity blockList = Ash14Start.Tap(main, "Morning Workshops");
        assertTrue(blockList instanceof AgendaDayTimeViewActivity);
        String sessions = Texts(blockList);
        assertTrue(sessions, sessions.contains("Emerald Ash Borer: Ten Years On\n"));
        assertTrue(sessions, sessions.contains("Seed Banking for Ash Species\n"));
        assertTrue(sessions, !sessions.contains("Opening Keynote"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dayGridButtonsKeepTheirArrowInsideOnADenseScreen() throws Exception {
        Activity main = Ash14Start.OpenTab(Ash14Start.StartApp(), "Schedule");
        // The label's parent is the grid button, and the assertion below expects its second child
        // to be the arrow image.
        ViewGroup button = (ViewGroup) FindText(main.getWindow().getDecorView(), "Morning Workshops").getParent();
        View arrow = button.getChildAt(1);
        assertTrue(arrow instanceof ImageView);
        // xhdpi scales dp values by two, so padding that fits at lower density can grow past the
        // button; the arrow's left padding must stay below the button's width or it is drawn
        // beyond the right edge.
        assertTrue(arrow.getPaddingLeft() + " of " + button.getWidth(), arrow.getPaddingLeft() < button.getWidth());
    }

    @Test
    public void dayGridPagesToTheNextDay() throws Exception {
        Activity main = Ash14Start.OpenTab(Ash14Start.StartApp(), "Schedule");
        Ash14Start.Tap(main, "9 AM"); // closes the first-visit popover
        Ash14Start.Tap(main, "next");
        String day2 = Texts(main);
        assertTrue(day2, day2.contains("Tuesday, May 13, 2014\n"));
        assertTrue(day2, day2.contains("Field Reports\n"));
        Ash14Start.Tap(main, "back"); // the previous-day arrow
        assertTrue(Texts(main), Texts(main).contains("Monday, May 12, 2014\n"));
        // Moves forward again so the block tapped next is looked up on Tuesday's grid.
        Ash14Start.Tap(main, "next");

        Activity block = Ash14Start.Tap(main, "Urban Forestry");
        // The block list also shows subsessions nested under a session.
        assertTrue(Texts(block), Texts(block).contains("Case Study: Riverside Park\n")); // its subsession too
        Activity session = Ash14Start.Tap(block, "Urban Canopy Replacement");
        assertTrue(session instanceof SessionViewActivity);
        assertTrue(Texts(session), Texts(session).contains("Urban Canopy Replacement\n"));
    }

    @Test
    public void personalItemsAreAddedEditedAndDeletedOnTheDayGrid() throws Exception {
        // The returned previous value is written back in finally so the flag does not carry into
        // later tests.
        String old = Ash14Start.SetDefine("EP_ENABLE_PERSONALIZED_SCHEDULE", "true");
        try {
            // A fixed start time makes the grid open on a known day.
            Activity main = Ash14Start.OpenTab(Ash14Start.StartApp("2014-05-12T08:00"), "Schedule");
            Activity item = Ash14Start.Tap(main, "Add Personal Item");
            assertTrue(item instanceof DateTimeActivity);
            Ash14Start.Type(item, "Lunch with Ann");
            assertEquals(main, Ash14Start.Tap(item, "OK")); // the result goes to the tab's screen
            assertTrue(Texts(main), Texts(main).contains("Lunch with Ann\n"));

            Activity edit = Ash14Start.Tap(main, "Lunch with Ann");
            Ash14Start.Type(edit, "Lunch with Bob");
            Ash14Start.Tap(edit, "OK");
            // Checking presence and absence together shows the edit replaced the title instead of
            // adding a second item.
            assertTrue(Texts(main), Texts(main).contains("Lunch with Bob\n") && !Texts(main).contains("Lunch with Ann"));
            Ash14Start.Tap(Ash14Start.Tap(main, "Lunch with Bob"), "Delete");
            // The shared prefix matches both titles, so neither version may remain.
            assertTrue(Texts(main), !Texts(main).contains("Lunch with"));
        } finally {
            Ash14Start.SetDefine("EP_ENABLE_PERSONALIZED_SCHEDULE", old);
        }
    }

    @Test
    public void aPersonalItemTakesTheDayAndTimesChosenAndTheGridShowsItThere() throws Exception {
        String old = Ash14Start.SetDefine("EP_ENABLE_PERSONALIZED_SCHEDULE", "true");
        try {
            Activity main = Ash14Start.OpenTab(Ash14Start.StartApp("2014-05-12T08:00"), "Schedule");
            Activity item = Ash14Start.Tap(main, "Add Personal Item");
            Ash14Start.Type(item, "Lunch with Ann");
            Ash14Start.Tap(item, "Tuesday, May 13, 2014");
            // Start and end times are given as one string, 12:00 and 13:00, separated by a
            // semicolon.
            Ash14Start.Time(item, "12:00;13:00");
            Ash14Start.Tap(item, "OK");
            assertTrue(Texts(main), !Texts(main).contains("Lunch with Ann")); // not on Monday
            Ash14Start.Tap(main, "next");
            View noon = FindText(main.getWindow().getDecorView(), "12 \nPM"); // its hour line runs through its middle
            int[] line = new int[2];
            int[] lunch = new int[2];
            noon.getLocationInWindow(line);
            FindText(main.getWindow().getDecorView(), "Lunch with Ann").getLocationInWindow(lunch);
            // The item's top must lie within one pixel of the noon label's middle: with the label
            // at y=400 and 40 high, lunch must start between 419 and 421.
            assertEquals("at noon", line[1] + noon.getHeight() / 2, lunch[1], 1);
            Activity edit = Ash14Start.Tap(main, "Lunch with Ann");
            // The edit screen shows the stored day and then each time as hour, colon and minute
            // lines, so both the chosen day and the times are checked.
            assertTrue(Texts(edit), Texts(edit).contains("Tuesday, May 13, 2014\n12\n:\n00\n13\n:\n00\n"));
        } finally {
            Ash14Start.SetDefine("EP_ENABLE_PERSONALIZED_SCHEDULE", old);
        }
    }

    @Test
    public void manyIdsOfOneFieldOpenAListOfThoseSessions() throws Exception {
        Activity main = Ash14Start.StartApp();
        // Two ids in one field are separated by a bar; both sessions must be listed and no other.
        String screen = Texts(Open(main, "urn:norbera:all:agenda:id:s101|s104"));
        assertTrue(screen, screen.contains("Opening Keynote: Ash Trees in a Changing Climate\n"));
        assertTrue(screen, screen.contains("Biological Control Field Trials\n"));
        assertTrue(screen, !screen.contains("Seed Banking"));
    }

    @Test
    public void selectionsTypeRowOpensTheSelectorAndDoneFiltersTheSessions() throws Exception {
        Activity main = Ash14Start.StartApp();
        // The fields after agenda come in threes separated by bars: a label, an id and
        // menu_filter, once for Type and once for Track.
        NorbeRaLaunchFactory.LaunchURN(main,
                "urn:norbera:all:selections:agenda:Type|metaid1|menu_filter|Track|categoryid|menu_filter");
        // StartNext returns the screen that LaunchURN started.
        Activity selections = Ash14Start.StartNext(main);
        Activity selector = Ash14Start.Tap(selections, "Type");
        assertTrue(selector instanceof SelectorActivity);
        String values = Texts(selector);
        // Each value is followed by its number of sessions, for example three for Workshop.
        assertTrue(values, values.contains("Panel\n1\nPlenary\n1\nWorkshop\n3\n"));

        Ash14Start.Tap(selector, "Workshop");
        // The button is found by the string EPLocal returns, not by a literal label.
        Activity back = Ash14Start.Tap(selector, EPLocal.GetString(26));
        try {
            assertEquals(selections, back);
            // The choice is stored in the user profile under agenda, filter and metaid1, the id
            // given in the link.
            assertEquals("Workshop", ApplicationData.GetUserProfile().GetItem("agenda", "filter", "metaid1").GetVal());
            assertTrue(Texts(back), Texts(back).contains("Type\nWorkshop\nTrack\n"));

            // A fresh start opens the Ecology track, which must show the active filter and hide
            // sessions of other types.
            String sessions = Texts(Ash14Start.Tap(Ash14Start.StartApp(), "Ecology"));
            assertTrue(sessions, sessions.contains("Filter: Workshop\n"));
            assertTrue(sessions, sessions.contains("Seed Banking for Ash Species\n"));
            assertTrue(sessions, !sessions.contains("Opening Keynote"));
        } finally {
            // Both the profile item and the table's selector are cleared, or the Workshop filter
            // would stay active in later tests that list sessions.
            ApplicationData.GetUserProfile().Remove("agenda", "filter", "metaid1");
            ApplicationData.GetTable(main, "agenda").ClearSelector("metaid1");
        }
    }

    @Test
    public void aSelectorLinkWithoutValuesClosesAgain() throws Exception {
        Activity main = Ash14Start.StartApp();
        // With no values after agenda the selector screen closes again, so Open ends back on the
        // main activity.
        assertEquals(main, Open(main, "urn:norbera:all:selector:agenda"));
    }

    @Test
    public void urnFieldsSplitOnBarsKeepingEmptyParts() {
        ArrayList<String> values = new ArrayList<String>();
        assertTrue(EPUtility.ParseURN("urn:norbera:all:selector:agenda:Type|metaid1|", "selector", "agenda", values));
        // A trailing bar yields an empty last field.
        assertEquals(List.of("Type", "metaid1", ""), values);
        // The same list is passed again; the next assertion shows it holds only this call's
        // fields, the first empty because of the leading bar.
        assertTrue(EPUtility.ParseURN("urn:norbera:all:event:nosearch:|b", "event", "nosearch", values));
        assertEquals(List.of("", "b"), values);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the string, or
     * null; child order decides which of several matches is returned.
     */
    private static View FindText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = FindText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
