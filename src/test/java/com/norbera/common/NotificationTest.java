/*
 * Schedules the keynote shortly before it begins, advances the clock, and checks that the reminder
 * appears only at the right time, with the agenda icon and the session's URN, and that tapping it
 * opens the session and removes it. Reminder picks the notification out by its content text.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norbera.ash14.Ash14Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** J13: a scheduled session's alarm posts its reminder with the agenda icon; its tap opens the session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    @After
    public void LeaveTheApp() {
        Ash14Start.Leave();
    }

    @Test
    public void alarmOfAScheduledSessionPostsItsReminder() throws Exception {
        Ash14Start.SetClock("2014-05-12T08:40");
        // Per the comment, the clock reads 08:41 once the app has started.
        Activity main = Ash14Start.StartApp(); // 08:41; alarms fire as the clock passes them
        NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:add_sched:s101"); // 09:00 - 10:00
        try {
            NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            // Seven minutes on, the clock is at 08:48.
            Ash14Start.Idle(7 * 60);
            String session = "Opening Keynote: Ash Trees in a Changing Climate";
            assertEquals("nothing before 08:50", null, Reminder(manager, session));
            // Three more minutes take the clock to 08:51, past 08:50.
            Ash14Start.Idle(3 * 60);
            Notification note = Reminder(manager, session);
            // getIdentifier returns 0 when there is no such drawable, so the next check makes sure
            // the icon comparison is meaningful.
            int icon = main.getResources().getIdentifier("ic_notification_agenda", "drawable", main.getPackageName());
            assertTrue(icon != 0);
            assertEquals(icon, note.icon);
            // The tap's saved intent carries the session's URN in its "urn" extra.
            assertEquals("urn:norbera:all:agenda:id:s101", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("urn"));
            Activity opened = Ash14Start.Tap(main, session); // the notification's tap reaches the running app
            assertTrue(opened instanceof SessionViewActivity);
            assertTrue(Ash14Start.Texts(opened), Ash14Start.Texts(opened).contains(session + "\n"));
            assertEquals("it goes once tapped", null, Reminder(manager, session));
        } finally {
            NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:rem_sched:s101");
        }
    }

    /** The posted notification that reads text (the sample's alerts may be posted beside it). */
    static Notification Reminder(NotificationManager manager, String text) {
        for (Notification note : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns missing content text into "null", so the comparison cannot
            // throw; the first match is returned.
            if (text.equals(String.valueOf(shadowOf(note).getContentText()))) {
                return note;
            }
        }
        return null;
    }
}
