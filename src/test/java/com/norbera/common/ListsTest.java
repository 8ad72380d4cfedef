/*
 * Opens lists of the sample event by URN or by tab and checks their rows, the detail screens those
 * rows open, the toast for an unknown id and the intent handed to an outside app. Each test starts
 * the app, and the app is left after each one.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Texts;
import static com.norbera.ash14.Ash14Start.Open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norbera.ash14.Ash14Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J29 results search, J39 share, J21 an exhibitor type filter URN, J18/J20 speaker and member rows, J47 an outside
 * app's launch, on the sample event from the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest {

    @After
    public void LeaveTheApp() {
        Ash14Start.Leave();
    }

    @Test
    public void resultsSearchListsTheMatchingRowsAndOpensOne() throws Exception {
        Activity results = Open(Ash14Start.StartApp(), "urn:norbera:all:results:speakers:search");
        assertTrue(results instanceof ResultsActivity);
        // Sets the query straight into the first EditText found in the view tree, rather than
        // through Type.
        Ash14Start.FindView(results.getWindow().getDecorView(), EditText.class).setText("Okafor");
        Ash14Start.Tap(results, EPLocal.GetString(102));
        String rows = Texts(results);
        assertTrue(rows, rows.contains("David Okafor\n"));
        // A speaker that does not match the query drops out of the rows.
        assertTrue(rows, !rows.contains("Maria Lindqvist"));

        Activity speaker = Ash14Start.Tap(results, "David Okafor");
        assertTrue(speaker instanceof SpeakerViewActivity);
        assertTrue(Texts(speaker), Texts(speaker).contains("Entomologist\n"));
    }

    @Test
    public void sessionShareOpensTheShareListAndAnUnknownIdToasts() throws Exception {
        Activity main = Ash14Start.StartApp();
        Activity share = Ash14Start.Tap(Open(main, "urn:norbera:all:agenda:id:s102"), "Share");
        assertTrue(share instanceof ShareActivity);
        assertTrue(Texts(share), Texts(share).contains("Email\nEmerald Ash Borer: Ten Years On\n"));

        // An unknown session id keeps the share screen in front and raises the toast with local
        // string 127.
        assertEquals(share, Open(share, "urn:norbera:all:share:session:s999"));
        assertEquals(EPLocal.GetString(127), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typeFilterUrnListsOnlyThatType() throws Exception {
        // The type after "filter:type=" picks which exhibitors are kept.
        String expo = Texts(Open(Ash14Start.StartApp(), "urn:norbera:all:exhibitors:filter:type=Nurseries"));
        assertTrue(expo, expo.contains("Forest Seed Supply\n"));
        assertTrue(expo, !expo.contains("TreeScan") && !expo.contains("Arbor Care"));
    }

    @Test
    public void speakerAndMemberRowsOpenTheirDetail() throws Exception {
        Activity main = Ash14Start.StartApp();
        Activity speaker = Ash14Start.Tap(Ash14Start.OpenTab(main, "Speakers"), "David Okafor");
        assertTrue(speaker instanceof SpeakerViewActivity);
        assertTrue(Texts(speaker), Texts(speaker).contains("David Okafor\nEntomologist\n"));

        // Member rows open the same SpeakerViewActivity that speaker rows open.
        Activity member = Ash14Start.Tap(Ash14Start.OpenTab(main, "Members"), "Tom Reyes");
        assertTrue(member instanceof SpeakerViewActivity);
        assertTrue(Texts(member), Texts(member).contains("Tom Reyes\nPark Manager\n"));
    }

    @Test
    public void externalLaunchUrnHandsItsIntentOn() throws Exception {
        // The intent action is appended to the launch URN; exactly one intent carrying that action
        // must be handed on.
        Open(Ash14Start.StartApp(), "urn:norbera:all:external:launch:" + Intent.ACTION_DIAL);
        assertEquals(1, Ash14Start.handedOn.size());
        assertEquals(Intent.ACTION_DIAL, Ash14Start.handedOn.get(0).getAction());
    }
}
