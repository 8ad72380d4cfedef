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
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** J13: a scheduled session's alarm posts its reminder with the agenda icon; a tap opens the session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    @After
    public void LeaveTheApp() {
        Ash14Start.Leave();
    }

    @Test
    public void alarmOfAScheduledSessionPostsItsReminder() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true); // alarms fire as the clock passes them
        Activity main = Ash14Start.StartApp("2014-05-12T08:40"); // 08:41 once started
        NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:add_sched:s101"); // 09:00 - 10:00
        try {
            NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            Ash14Start.Idle(7 * 60);
            assertTrue("nothing before 08:50", shadowOf(manager).getAllNotifications().isEmpty());
            Ash14Start.Idle(3 * 60);
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            assertEquals(1, posted.size());
            Notification note = posted.get(0);
            int icon = main.getResources().getIdentifier("ic_notification_agenda", "drawable", main.getPackageName());
            assertTrue(icon != 0);
            assertEquals(icon, note.icon);
            assertEquals("Opening Keynote: Ash Trees in a Changing Climate", shadowOf(note).getContentText().toString());
            assertEquals("urn:norbera:all:agenda:id:s101", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("urn"));
        } finally {
            NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:rem_sched:s101");
        }
    }
}
