package com.norbera.ash14;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.stub.ContentServer;

import org.apache.commons.lang3.StringEscapeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's start under Robolectric, its host here (not a test): starts the content server (ContentServer on
 * stubs/www), builds NorbeRaMain as the launcher would, gets past the splash, starts the current tab's screen the
 * way a TabHost would, optionally opens the tab or More item titled -Dtab=..., follows the URN given as -Durn=...,
 * taps what shows each text of -Dtap=a;b;... (a step type:text types into the first text field, a step js:{...} or
 * js:urn:... does on the page reached what -Djs does, a step key:back|menu|search presses that key, wait:30 moves the
 * clock on 30 minutes, scan:text answers the scanner handed to, time:12:30 sets the first time picker, an item of a
 * drop-down shown is chosen from it; a ";" in a step is "\;"), then prints what the
 * screen shows (with a dialog on top, the options menu, the last toast and the notifications) and writes
 * target/screen.png. -Dtype=text types into the first text field shown, before the taps.
 * -Dclock=2014-05-12T09:30 sets the device's clock to that time at the event (in its TIMEZONE); -Dstarts=10
 * starts the app that many times, the last one shown; -Dupdate=2 serves a copy of stubs/www on which build 2 of
 * the sample event is published. -Djs='{"urn":...};urn:...' does, on the page shown, what its script or a tapped
 * link does (after -Durn, before -Dtype); -Ddefine=NAME=value sets a define as the app reads it, before the start;
 * -Dregistered=login:password:First:Last registers a user with the sign-in stand-in before the start (several:
 * separated by commas). -Ddevices=3 does the options (-Dtab on) on that many devices, each a fresh install against
 * the same server, a value's parts split by | going to the devices in turn.
 * Run: mvn -B test -Dtest=Ash14Start -Dsurefire.failIfNoSpecifiedTests=false [-Dclock=2014-05-12T09:30] [-Dstarts=10] [-Dtab=About] [-Durn=urn:norbera:all:...] [-Djs=...] [-Dtype=Okafor] [-Dtap=Ecology] [-Dupdate=2] [-Ddefine=...] [-Dregistered=...] [-Ddevices=2]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Ash14Start {

    @Test
    public void start() throws Exception {
        String update = System.getProperty("update", "");
        // With -Dupdate set, the served folder is a copy on which that build is published; the
        // value must be a whole number.
        ContentServer.Start(update.isEmpty() ? new File("stubs/www") : PublishBuild(Integer.parseInt(update)));
        try {
            Show();
        } finally {
            // The server is stopped even when the run fails.
            ContentServer.Stop();
        }
    }

    private void Show() throws Exception {
        String define = System.getProperty("define", "");
        if (!define.isEmpty()) {
            // The define is split at the first "=", so the value may itself hold "=": "A=b=c" sets
            // A to "b=c". A define without "=" fails here.
            SetDefine(define.substring(0, define.indexOf('=')), define.substring(define.indexOf('=') + 1));
        }
        String registered = System.getProperty("registered", "");
        for (String one : registered.isEmpty() ? new String[0] : registered.split(",")) {
            String[] user = one.split(":");
            // Each user is login:password:First:Last. No part may hold ":" or ",", and a user with
            // fewer than four parts fails.
            Registered(user[0], user[1], user[2], user[3]);
        }
        Activity screen = StartApp();
        // Every further start first leaves the app, so the previous start's screens pause as on a
        // device; the last start's screen goes on.
        for (int n = 1; n < Integer.getInteger("starts", 1); n++) {
            Leave();
            screen = StartApp();
        }
        screen = Steps(screen, 0);
        // Device 0 is the app already started, and each further device is a fresh install. The
        // last device's screen is the one printed.
        for (int device = 1; device < Integer.getInteger("devices", 1); device++) {
            FreshInstall();
            screen = Steps(StartApp(), device);
        }
        Print(screen);
    }

    /** The value of an option on a device: with -Ddevices=N it may hold one part per device, split by |. */
    private static String Option(String name, int device) {
        String value = System.getProperty(name, "");
        // The -1 limit keeps empty trailing parts, so "About|" gives About to device 0 and no tab
        // to device 1. A value with a single part goes to every device. With more than one part
        // but fewer than the devices, a later device's index fails.
        String[] parts = value.split("\\|", -1);
        // With one device the value is used whole, so a "|" in it is kept.
        return Integer.getInteger("devices", 1) == 1 || parts.length == 1 ? value : parts[device];
    }

    /** What the options do on the app started on a device (the first is 0); returns the screen reached. */
    private static Activity Steps(Activity screen, int device) throws Exception {
        String tab = Option("tab", device);
        if (!tab.isEmpty()) {
            screen = OpenTab(screen, tab);
        }
        String urn = Option("urn", device);
        if (!urn.isEmpty()) {
            NorbeRaLaunchFactory.LaunchURN(screen, urn);
            Idle(5);
            screen = StartNext(screen);
        }
        String js = Option("js", device);
        if (!js.isEmpty()) {
            // A screen the tab or urn steps started is built before the page is looked for.
            screen = StartNext(screen);
        }
        // The js option splits at every ";", with no "\;" escape.
        for (String data : js.isEmpty() ? new String[0] : js.split(";")) {
            screen = Page(screen, data);
        }
        String typed = Option("type", device);
        if (!typed.isEmpty()) {
            Type(screen, typed);
        }
        String taps = Option("tap", device);
        // Splits only at a ";" not preceded by a backslash. "type:a\;b;Save" gives the steps
        // "type:a\;b" and "Save"; the first then types a and b into two fields, since Type splits
        // at ";".
        for (String step : taps.isEmpty() ? new String[0] : taps.split("(?<!\\\\);")) {
            String text = step.replace("\\;", ";"); // a ";" of a step's text is written "\;"
            if (text.startsWith("type:")) {
                Type(screen, text.substring(5)); // a step that types on the screen reached so far
            } else if (text.startsWith("js:")) {
                screen = Page(screen, text.substring(3)); // a step that does on the page reached what -Djs does
            } else if (text.startsWith("key:")) {
                screen = Key(screen, text.substring(4)); // a device key: back, menu, search
            } else if (text.startsWith("wait:")) {
                Idle(60 * Integer.parseInt(text.substring(5))); // the clock moves on that many minutes
                screen = StartNext(screen);
            } else if (text.startsWith("time:")) {
                Time(screen, text.substring(5)); // the time pickers shown, as a finger on their clock faces
            } else if (text.startsWith("scan:")) {
                screen = Answer(screen, new Intent().putExtra("SCAN_RESULT", text.substring(5))
                        .putExtra("SCAN_RESULT_FORMAT", "QR_CODE")); // the scanner app reads that text
            } else {
                screen = Tap(screen, text);
            }
        }
        return screen;
    }

    /**
     * Presses a device key (back, menu, search) as a device does: the dialog on top gets it, else the screen shown (a
     * tab's screen in its group), whose onKeyDown runs; a menu key that the screen leaves to its window opens the
     * screen's options menu, whose items a tap then selects by title. Returns the screen shown afterwards.
     */
    public static Activity Key(Activity screen, String name) {
        // "back" becomes KEYCODE_BACK, "menu" KEYCODE_MENU.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase(Locale.ROOT));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity shown = Shown(screen);
        boolean handled;
        // The down event's result decides whether the key was handled; the up event follows, as
        // from a real key.
        if (dialog != null && dialog.isShowing()) {
            handled = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else {
            handled = shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // A menu key the screen did not consume opens its options menu. If onCreatePanelMenu
            // or onPreparePanel returns false, no menu shows.
            if (code == KeyEvent.KEYCODE_MENU && !handled) {
                menu = new RoboMenu(shown);
                if (!shown.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                        || !shown.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
                    menu = null;
                }
            }
        }
        // While the key's effects run, a screen started from the group counts as started by the
        // tab's screen (see Caller).
        touched = shown;
        Idle(5);
        screen = StartNext(screen);
        touched = null;
        return screen;
    }

    /** The options menu open (Key) on the screen shown; a tap closes it. */
    private static Menu menu;

    /**
     * The app handed on last (Print shows it as "handed on") answers with a result, as the other app does when
     * the user is done there (the scanner: its SCAN_RESULT). Returns the screen shown afterwards.
     */
    public static Activity Answer(Activity screen, Intent result) {
        // The most recent hand-on is answered. Its caller entry is removed, so it is answered
        // once; with nothing handed on, this fails.
        Intent asked = handedOn.get(handedOn.size() - 1);
        Result(handedFrom.remove(asked), asked, Activity.RESULT_OK, result);
        Idle(5);
        return StartNext(screen);
    }

    private static void Print(Activity screen) throws Exception {
        // Order of the output: screen texts, a dialog on top, the last toast, the options menu,
        // notifications, activity alarms, then the screenshot.
        System.out.println("==== " + screen.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        CollectTexts(screen.getWindow().getDecorView(), texts);
        System.out.print(texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            CollectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.print("==== dialog\n" + dialogTexts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("==== toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The heading is printed once, before the first item.
        for (int idx = 0; menu != null && idx < menu.size(); idx++) {
            System.out.println((idx == 0 ? "==== menu\n" : "") + menu.getItem(idx).getTitle());
        }
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification note : shadowOf(manager).getActiveNotifications()) {
            Notification shown = note.getNotification();
            System.out.println("==== notification: " + shadowOf(shown).getContentTitle() + " | " + shadowOf(shown).getContentText()
                    + " | " + screen.getResources().getResourceEntryName(shown.icon));
        }
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).isActivityIntent()) {
                // the app asks to be started again (a restart)
                System.out.println("==== alarm starts: " + shadowOf(alarm.operation).getSavedIntent());
            }
        }
        SavePng(screen, new File("target/screen.png"));
        System.out.println("==== screenshot: target/screen.png");
    }

    /**
     * Opens the tab whose label is title as a tap on it would; a title in the More list is tapped there.
     * Returns the activity that shows it.
     */
    public static Activity OpenTab(Activity main, String title) throws Exception {
        TabHost tabHost = FindTabHost(main.getWindow().getDecorView());
        TabWidget tabWidget = tabHost.findViewById(android.R.id.tabs);
        for (int idx = 0; idx < tabWidget.getChildCount(); idx++) {
            if (title.equals(((TextView) tabWidget.getChildAt(idx)).getText().toString())) {
                if (idx == tabHost.getCurrentTab()) {
                    return main; // the tab shown already: TabHost does nothing
                }
                tabWidget.getChildAt(idx).performClick();
                // The click changes the current tab. Its activity is started here, since
                // Robolectric's TabHost does not start intent content.
                StartTab(main, tabHost, tabHost.getCurrentTabTag(),
                        shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
                return main;
            }
        }
        // A title not among the indicators is looked for in the last tab, which is taken to hold
        // the More list. The row must show exactly the title, surrounding blanks aside.
        tabWidget.getChildAt(tabWidget.getChildCount() - 1).performClick();
        Activity more = StartTab(main, tabHost, tabHost.getCurrentTabTag(),
                shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
        ListView list = FindView(more.getWindow().getDecorView(), ListView.class);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            StringBuilder text = new StringBuilder();
            CollectTexts(row, text);
            if (text.toString().trim().equals(title)) {
                // The row's position serves as its id.
                list.performItemClick(row, pos, pos);
                Idle(5);
                return StartNext(more);
            }
        }
        throw new IllegalArgumentException("No tab or More item titled " + title);
    }

    /**
     * Taps what shows text, as a user's finger would: on the dialog on top, else on the screen, the first view
     * that shows the text (or an image button named so) is scrolled into sight and touched at its centre; a list row not laid out yet is
     * clicked through its list. Returns the screen shown afterwards.
     */
    public static Activity Tap(Activity screen, String text) {
        View root = Top(screen);
        TabHost tabHost = FindTabHost(root);
        String tabBefore = tabHost != null ? tabHost.getCurrentTabTag() : null;
        MenuItem item = null;
        // A title of the open options menu is tried before the views; with several items so
        // titled, the last one is chosen.
        for (int idx = 0; menu != null && idx < menu.size(); idx++) {
            item = text.equals(menu.getItem(idx).getTitle().toString()) ? menu.getItem(idx) : item;
        }
        View shown = item != null ? null : FindShown(root, text, true); // what reacts to a finger first (a button, not a title with its text)
        if (shown == null && item == null) {
            shown = FindShown(root, text, false);
        }
        // A posted notification is looked up only when neither the menu nor a view shows the text.
        StatusBarNotification note = shown != null || item != null ? null : Notification(text);
        menu = null; // a tap closes the options menu
        touched = Shown(screen); // what shows in the group (the tab bar starts no screen)
        if (item != null) {
            touched.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        } else if (note != null) {
            // the notification's tap: it goes (auto cancel) and its intent is sent
            ((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(note.getTag(), note.getId());
            try {
                note.getNotification().contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        } else if (shown != null) {
            // The view is scrolled into sight first, so the location read below lies inside the
            // window that gets the touch. The idle second lets the scroll and any new layout run.
            shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
            Idle(1);
            if (shown.getRootView() != root) {
                return Tap(screen, text); // the screen was built anew meanwhile: the finger taps what shows the text now
            }
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            // The touch lands at the view's centre in window coordinates: at (10, 200) with size
            // 100 × 40, it is (60, 220).
            float x = at[0] + shown.getWidth() / 2f;
            float y = at[1] + shown.getHeight() / 2f;
            long time = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            // Down and up come at the same point, 50 ms apart, so the view sees a click rather
            // than a long press.
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else if (!ClickRow(root, text) && !TapLink(root, text)) {
            throw new IllegalArgumentException("Nothing to tap shows " + text);
        }
        Idle(5);
        // Robolectric's TabHost only records the tab change. The new tab's activity is started
        // here, and the group stays the screen returned.
        if (tabHost != null && !tabHost.getCurrentTabTag().equals(tabBefore)) {
            // another tab: its screen starts as TabHost would start it
            StartTab(screen, tabHost, tabHost.getCurrentTabTag(),
                    shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
            return screen;
        }
        screen = StartNext(screen);
        touched = null;
        return screen;
    }

    /** What a finger reaches: the dialog on top, else the screen. */
    private static View Top(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing()) ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    /** The screen shown: in a group (the tabs), the current tab's screen. */
    private static Activity Shown(Activity screen) {
        TabHost tabHost = screen instanceof ActivityGroup ? FindTabHost(screen.getWindow().getDecorView()) : null;
        // The group's activities are keyed by tab tag, so the current tag gives the tab's screen.
        Activity tab = tabHost != null ? ((ActivityGroup) screen).getLocalActivityManager().getActivity(tabHost.getCurrentTabTag()) : null;
        return tab != null ? tab : screen;
    }

    /** The posted notification whose title or text is text, else null. */
    private static StatusBarNotification Notification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification note : shadowOf(manager).getActiveNotifications()) {
            // A missing title or text compares as the string "null".
            if (text.equals(String.valueOf(shadowOf(note.getNotification()).getContentTitle()))
                    || text.equals(String.valueOf(shadowOf(note.getNotification()).getContentText()))) {
                return note;
            }
        }
        return null;
    }

    /**
     * Types text into the first shown text field (of the dialog on top, else of the screen), as a keyboard would;
     * "a;b" types a into the first field and b into the next.
     */
    public static void Type(Activity screen, String text) {
        View root = Top(screen);
        List<EditText> fields = new ArrayList<>();
        Fields(root, EditText.class, fields);
        // A "\;" of a tap step is already ";" here, so it separates fields. Fewer fields than
        // parts fails before anything is typed.
        String[] texts = text.split(";");
        if (fields.size() < texts.length) {
            throw new IllegalArgumentException("No text field to type " + text);
        }
        for (int idx = 0; idx < texts.length; idx++) {
            // Focus comes first, as a keyboard needs it, so focus listeners run before the text
            // changes.
            fields.get(idx).requestFocus();
            fields.get(idx).setText(texts[idx]);
        }
        Idle(1);
    }

    /**
     * Sets the first shown time picker (of the dialog on top, else of the screen) to time, "12:30", as a finger on
     * its clock face would (its change listener runs); "12:30;13:15" sets the first and the second.
     */
    public static void Time(Activity screen, String time) {
        View root = Top(screen);
        List<TimePicker> pickers = new ArrayList<>();
        Fields(root, TimePicker.class, pickers);
        String[] times = time.split(";");
        for (int idx = 0; idx < times.length; idx++) {
            // Each part is "H:MM" with the hour in 24-hour form. More parts than pickers fail at
            // the first missing picker, after the earlier ones are set.
            pickers.get(idx).setHour(Integer.parseInt(times[idx].split(":")[0]));
            pickers.get(idx).setMinute(Integer.parseInt(times[idx].split(":")[1]));
        }
        Idle(1);
    }

    private static <T extends View> void Fields(View view, Class<T> cls, List<T> out) {
        if (cls.isInstance(view)) {
            out.add(cls.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Fields(((ViewGroup) view).getChildAt(i), cls, out);
            }
        }
    }

    /**
     * Does on the page shown what its script or a tapped link would do (Robolectric runs no page script): a JSON
     * object goes to the page's JavaScript interface JSListener.RetrieveData as the script sends it; a urn is a
     * link tapped in the page. Returns the screen shown afterwards.
     */
    public static Activity Page(Activity screen, String data) throws Exception {
        WebView web = FindView(screen.getWindow().getDecorView(), WebView.class);
        // A leading "{" marks a JSON message; anything else is a URL handed to the page's client.
        if (data.startsWith("{")) {
            Object listener = shadowOf(web).getJavascriptInterface("JSListener");
            // getMethod finds RetrieveData only if it is public and takes one String.
            listener.getClass().getMethod("RetrieveData", String.class).invoke(listener, data);
        } else {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, data);
        }
        Idle(5);
        return StartNext(screen);
    }

    /** A user who registered before the start (login, password, first and last name), as the app's registration posts it. */
    public static void Registered(String login, String password, String first, String last) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + ContentServer.PORT + "/userprofile/register")
                .openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&password_confirm=" + URLEncoder.encode(password, "UTF-8") + "&name_first=" + URLEncoder.encode(first, "UTF-8")
                    + "&name_last=" + URLEncoder.encode(last, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Any answer whose first line is not "code=0" is thrown with its text.
        if (!answer.startsWith("code=0\n")) {
            throw new IllegalStateException(answer);
        }
    }

    /**
     * Sets a define as the app reads it from its first look, in each process that StartApp starts from now on (its
     * define map holds it); returns the value it had.
     */
    public static String SetDefine(String name, String value) {
        // The old value is read before the new one is recorded. The running process keeps its own
        // map; the define takes effect at the next NewProcess.
        String old = ApplicationData.GetDefine(RuntimeEnvironment.getApplication(), name);
        defines.put(name, value);
        return old;
    }

    /** The defines that SetDefine set. */
    private static final Map<String, String> defines = new HashMap<>();

    /** The static fields of the app's classes and the values that a fresh load of each class gives them. */
    private static Map<Field, Object> firstValues;

    /**
     * The app starts as a new process would (the old one ended with System.exit): every static field of its classes
     * (com.norbera.common, com.norbera.ash14) holds what a fresh load of the class gives it; the defines that
     * SetDefine set read as set. The old process's dialogs are gone; the device keeps its files, settings, alarms and
     * notifications.
     */
    public static void NewProcess() throws Exception {
        // The class walk runs once, at the first NewProcess, and its values serve every later one.
        if (firstValues == null) {
            firstValues = FirstValues();
        }
        // The first values go back before the define map below is put in place. Were defineMap
        // among the restored statics, restoring it afterwards would undo the override.
        FirstValuesBack();
        ShadowDialog.reset(); // the old process's windows are gone
        ShadowAlertDialog.reset();
        if (!defines.isEmpty()) {
            // the define map that the app loads from its defines and reads them from: those SetDefine set read as set
            ReflectionHelpers.setStaticField(ApplicationData.class, "defineMap", new HashMap<String, String>() {
                @Override
                public String get(Object name) {
                    return defines.containsKey(name) ? defines.get(name) : super.get(name);
                }
            });
        }
    }

    private static void FirstValuesBack() throws IllegalAccessException {
        for (Map.Entry<Field, Object> first : firstValues.entrySet()) {
            Object value = first.getValue();
            // Lists and maps are copied on each restore, so what the app adds in one process does
            // not change the first value the next process gets. Any other mutable value is shared
            // between processes.
            first.getKey().set(null, value instanceof ArrayList ? new ArrayList<>((ArrayList<?>) value)
                    : value instanceof HashMap ? new HashMap<>((HashMap<?, ?>) value) : value);
        }
    }

    private static boolean AppClass(String name) {
        return name.startsWith("com.norbera.common.") || name.startsWith("com.norbera.ash14.");
    }

    /** The app's static fields (not final), each with the value it has when its class is loaded afresh. */
    private static Map<Field, Object> FirstValues() throws Exception {
        Path classes = Paths.get("target/classes");
        ClassLoader host = Ash14Start.class.getClassLoader();
        // This loader is child-first for the app's own classes only. They are defined anew from
        // target/classes, so their static initialisers run again. Android, Robolectric and library
        // classes come from the host loader and stay shared.
        ClassLoader fresh = new URLClassLoader(new URL[] { classes.toUri().toURL() }, host) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!AppClass(name)) {
                    return super.loadClass(name, resolve);
                }
                // Loading is locked per name, as ClassLoader.loadClass does, and a class already
                // defined is reused, since defining it twice throws.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        Map<Field, Object> values = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(classes.resolve("com/norbera"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // "com/norbera/ash14/X.class" becomes "com.norbera.ash14.X.class"; nested classes
                // (Outer$Inner) are included.
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
                if (!name.endsWith(".class") || !AppClass(name)) {
                    continue;
                }
                name = name.substring(0, name.length() - ".class".length());
                // The class is loaded with initialisation in the fresh loader, to read its first
                // values. In the host loader it is looked up without initialisation: those fields
                // are the ones the app really uses and the ones set back on each NewProcess.
                for (Field field : Class.forName(name, true, fresh).getDeclaredFields()) {
                    // Final statics keep their values and are not recorded; synthetic fields are
                    // left out too.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        Field own = Class.forName(name, false, host).getDeclaredField(field.getName());
                        own.setAccessible(true);
                        values.put(own, field.get(null));
                    }
                }
            }
        }
        return values;
    }

    /** The first shown view with this text (its lines joined by spaces), or with this tag (an image button's name); clickable ones only when asked. */
    private static View FindShown(View view, String text, boolean clickable) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Line breaks in a view's text count as spaces, and a tag matches only when it equals the
        // text.
        if (((view instanceof TextView && text.equals(((TextView) view).getText().toString().replace('\n', ' ')))
                || text.equals(view.getTag())) && (!clickable || view.isClickable())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = FindShown(group.getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks, through its list, a row that shows text and is not laid out yet; chooses a drop-down's item so named. */
    private static boolean ClickRow(View view, String text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
                View row = list.getAdapter().getView(pos, null, list);
                StringBuilder rowText = new StringBuilder();
                CollectTexts(row, rowText);
                // A text must match a whole line of the row, since CollectTexts ends each text
                // with '\n'. A row "Ecology\nMore\n" matches "Ecology" but not "Eco".
                if (("\n" + rowText).contains("\n" + text + "\n")) {
                    if (list instanceof Spinner) {
                        list.setSelection(pos); // as its open list does: its selection listener runs as it lays out
                        return true;
                    }
                    // A click that no listener takes returns false, and the search goes on in the
                    // following views and then in page links.
                    return list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
                }
            }
        }
        // An adapter view whose rows do not match is still searched through its laid-out children.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (ClickRow(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows the link of a shown page whose text is text, as the page's renderer would: a link whose onclick calls
     * JSListener.RetrieveData('json') hands the json to the page's "JSListener" object, any other its href to the
     * page's client.
     */
    private static boolean TapLink(View view, String text) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            WebView web = (WebView) view;
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
            // Each link runs from its <a ...> to the first closing tag. A view with no page loaded
            // through loadDataWithBaseURL has no links.
            Matcher link = Pattern.compile("(?s)<a\\s([^>]*)>(.*?)</a>").matcher(page != null ? page.data : "");
            while (link.find()) {
                // Tags inside the link become line breaks, and blanks around them are collapsed.
                // "<b>Ecology</b> <i>map</i>" becomes "Ecology\nmap", which a tap on either word
                // matches.
                String shown = link.group(2).replaceAll("<[^>]*>", "\n").replaceAll("[ \t]*\n\\s*", "\n").trim();
                if (!("\n" + shown + "\n").contains("\n" + text + "\n")) {
                    continue;
                }
                // Only a double-quoted onclick whose argument is in single quotes is recognised.
                // The argument has its HTML entities decoded, so &quot; in the page reaches the
                // listener as a quote.
                Matcher call = Pattern.compile("onclick=\"[^\"]*RetrieveData\\('([^']*)'\\)").matcher(link.group(1));
                if (call.find()) {
                    Object listener = shadowOf(web).getJavascriptInterface("JSListener");
                    ReflectionHelpers.callInstanceMethod(listener, "RetrieveData",
                            ReflectionHelpers.ClassParameter.from(String.class, StringEscapeUtils.unescapeHtml4(call.group(1))));
                    return true;
                }
                // Otherwise the href, in single or double quotes, is followed. A matching link
                // with neither is skipped and the next link is tried.
                Matcher href = Pattern.compile("href=['\"]([^'\"]*)['\"]").matcher(link.group(1));
                if (href.find()) {
                    web.getWebViewClient().shouldOverrideUrlLoading(web, StringEscapeUtils.unescapeHtml4(href.group(1)));
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (TapLink(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Builds the launcher activity, idles past the splash and starts the current tab's screen (clock: -Dclock). */
    public static Activity StartApp() throws Exception {
        return StartApp(System.getProperty("clock", ""));
    }

    /** As StartApp(), the device's clock at clock ("2014-05-12T09:30", at the event) unless "". */
    public static Activity StartApp(String clock) throws Exception {
        // The clock is set before PrepareHost: once it reads past its first year, PrepareHost
        // leaves it alone. Since it only runs forward, it cannot be set back later in the run.
        if (!clock.isEmpty()) {
            SetClock(clock);
        }
        PrepareHost();
        // Statics are reset before the launcher activity is built, so it reads them as a new
        // process would.
        NewProcess();
        ActivityController<NorbeRaMain> controller = Robolectric.buildActivity(NorbeRaMain.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        NorbeRaMain main = controller.get();
        controllers.put(main, controller);
        // Sixty seconds of app time get past the splash and what it downloads.
        Idle(60);
        TabHost tabHost = FindTabHost(main.getWindow().getDecorView());
        // Without a TabHost the launcher has moved on to another screen, which StartNext builds.
        if (tabHost == null) {
            return StartNext(main);
        }
        // The indicators go in before the first tab starts, so taps and printed texts find them.
        ShowTabIndicators(main, tabHost);
        ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabHost).getCurrentTabSpec());
        StartTab(main, tabHost, tabHost.getCurrentTabTag(), spec.getContentAsIntent());
        return main;
    }

    /**
     * Robolectric's TabHost records the tabs but puts no indicators in the TabWidget; the host draws them
     * (icon above label) with the ids and click listener the app gives its tab views.
     */
    @SuppressWarnings("unchecked")
    public static void ShowTabIndicators(Activity main, TabHost tabHost) throws Exception {
        Field field = ShadowTabHost.class.getDeclaredField("tabSpecs");
        field.setAccessible(true);
        List<TabHost.TabSpec> specs = (List<TabHost.TabSpec>) field.get(shadowOf(tabHost));
        TabWidget tabWidget = tabHost.findViewById(android.R.id.tabs);
        for (int idx = 0; idx < specs.size(); idx++) {
            ShadowTabHost.ShadowTabSpec spec = shadowOf(specs.get(idx));
            TextView label = new TextView(main);
            label.setText(spec.getIndicatorLabel());
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setCompoundDrawablesWithIntrinsicBounds(null, spec.getIndicatorIcon(), null, null);
            label.setBackgroundColor(0xFF333333);
            // The ids run from 1 in tab order.
            label.setId(idx + 1);
            // The launcher activity must be a View.OnClickListener; it handles taps on the
            // indicators.
            label.setOnClickListener((View.OnClickListener) main);
            // Zero width with weight 1 gives every tab an equal share of the bar; -2 is
            // WRAP_CONTENT.
            tabWidget.addView(label, new LinearLayout.LayoutParams(0, -2, 1.0f));
        }
    }

    /** Starts a tab's intent inside the activity group, as TabHost's intent content does. */
    public static Activity StartTab(Activity group, TabHost tabHost, String tag, Intent intent) {
        LocalActivityManager lam = ((android.app.ActivityGroup) group).getLocalActivityManager();
        View content = lam.startActivity(tag, intent).getDecorView();
        FrameLayout frame = tabHost.findViewById(android.R.id.tabcontent);
        // The frame holds only the current tab. The decor view is detached from a former parent,
        // because addView throws for a view that still has one.
        frame.removeAllViews();
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        Activity child = lam.getActivity(tag);
        if (child.getParent() == null) {
            // as on a device, the tab's activity has the group as its parent
            shadowOf(child).setParent(group);
        }
        Idle(5);
        return child;
    }

    /** The controller that runs each screen the host built, and the screen that started each. */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    private static final Map<Activity, Activity> callers = new HashMap<>();

    /** What the app handed to other apps (browser, mail, viewer), in order, and the screen that handed each; Leave clears them. */
    public static final List<Intent> handedOn = new ArrayList<>();
    private static final Map<Intent, Activity> handedFrom = new HashMap<>();

    /**
     * Builds the next activity that the app started, if any, and follows what that one starts in turn; the current
     * screen pauses under it. With none started, a finished current screen goes back to its caller; else the
     * screen on top is returned.
     */
    public static Activity StartNext(Activity current) {
        // Robolectric hands out each started intent once, so every call here consumes the next
        // one.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            return current.isFinishing() ? Back(current) : current;
        }
        if (next.getComponent() == null) {
            // for another app (browser, mail, viewer): shown as what it hands on
            Intent handed = Intent.ACTION_CHOOSER.equals(next.getAction())
                    ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
            System.out.println("==== handed on: " + handed + " data=" + handed.getData() + " type=" + handed.getType()
                    + (handed.getExtras() != null ? " extras=" + handed.getExtras() : ""));
            handedOn.add(handed);
            // The intent object itself is the key, so Answer finds the caller by the very intent
            // handed on.
            handedFrom.put(handed, Caller(current));
            // After a hand-on the same screen may have started more; that is followed before
            // returning.
            return StartNext(current);
        }
        if (next.getComponent().getClassName().equals(NorbeRaMain.class.getName())) {
            // the launcher's screen: the running one gets the intent (single top: a notification's tap), else the app
            // starts as a new process (a restart: the old one ended with System.exit in NorbeRaBaseMain2.onDestroy)
            for (Activity main : controllers.keySet()) {
                // Only a launcher screen still running takes the intent, and only when the intent
                // is sent single top. Any other start of the launcher is a restart.
                if (main instanceof NorbeRaMain && !main.isFinishing() && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    controllers.get(main).newIntent(next);
                    Idle(5);
                    return StartNext(main);
                }
            }
            // The old screens pause and the registries are emptied before the new process starts.
            Leave();
            try {
                return StartApp("");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity caller = Caller(current);
            // The caller pauses before the new screen is built, as on a device; for a tab's screen
            // it is the group's controller that pauses.
            Controller(current).pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            controllers.put(controller.get(), controller);
            // Recorded so that Back hands this screen's result to the screen that asked for it.
            callers.put(controller.get(), caller);
            Idle(5);
            // it may in turn start another screen, hand something on, or finish
            return StartNext(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finished screen hands its result to the screen that started it, which resumes on top. */
    public static Activity Back(Activity finished) {
        // The entry is removed so a screen hands its result only once. The first screen has no
        // caller and stays shown.
        Activity caller = callers.remove(finished);
        if (caller == null) {
            return finished;
        }
        // A screen may already have paused, having started another, so it is paused only while
        // still resumed.
        if ((Boolean) ReflectionHelpers.getField(finished, "mResumed")) {
            Controller(finished).pause();
        }
        Result(caller, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Controller(caller).resume();
        Idle(5);
        return StartNext(caller.getParent() != null ? caller.getParent() : caller); // a tab's screen shows in its group
    }

    /** Hands the result of what request started to the screen that asked. */
    private static void Result(Activity caller, Intent request, int code, Intent data) {
        if (caller.getParent() != null) {
            // a tab's screen asked: its group hands the result to that screen, as ActivityGroup does (Robolectric
            // would hand it to the group itself)
            Object asked = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, request));
            ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                    ClassParameter.from(int.class, ReflectionHelpers.getField(asked, "requestCode")),
                    ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, data));
        } else {
            shadowOf(caller).receiveResult(request, code, data);
        }
    }

    /**
     * The screen that asked for what current started: the tab's screen that was touched last (Tap, Key) when current
     * is its group, as on a device the group starts it for that screen; else current.
     */
    private static Activity Caller(Activity current) {
        return touched != null && touched.getParent() == current && !touched.isFinishing() ? touched : current;
    }

    /** The screen that the last tap or key went to. */
    private static Activity touched;

    /**
     * The user leaves the app: every screen the host built and still shows pauses, top first, as on a device
     * (screens keep shared table filters only while they show). Tests call it when they end.
     */
    public static void Leave() {
        // Controllers are kept in build order, so the reversed list pauses the screen on top
        // first.
        List<ActivityController<? extends Activity>> built = new ArrayList<>(controllers.values());
        Collections.reverse(built);
        for (ActivityController<? extends Activity> controller : built) {
            if ((Boolean) ReflectionHelpers.getField(controller.get(), "mResumed")) {
                controller.pause();
            }
        }
        // Nothing of the old screens stays for StartNext, Back or Caller to find.
        controllers.clear();
        callers.clear();
        handedOn.clear();
        handedFrom.clear();
        menu = null;
    }

    /** A tab's activity runs under the group's controller. */
    private static ActivityController<? extends Activity> Controller(Activity activity) {
        return controllers.get(activity.getParent() != null ? activity.getParent() : activity);
    }

    /**
     * Sets the device's clock (SystemClock, which the app reads: robolectric.properties instruments it) to
     * clock, a time at the event in the sample's TIMEZONE. The clock only runs forward: set it before the app starts.
     */
    public static void SetClock(String clock) throws IOException {
        // The zone is the TIMEZONE define of the bundled defines, UTC without one.
        // "2014-05-12T09:30" in Europe/Berlin (UTC+2 then) is 07:30 UTC.
        Matcher define = Pattern.compile("name=\"TIMEZONE\" value=\"([^\"]*)\"").matcher(
                new String(Files.readAllBytes(Paths.get("src/main/assets/data/defines_0.xml")), StandardCharsets.UTF_8));
        ZoneId zone = ZoneId.of(define.find() ? define.group(1) : "UTC");
        SystemClock.setCurrentTimeMillis(LocalDateTime.parse(clock).atZone(zone).toInstant().toEpochMilli());
    }

    /**
     * Lets the app's time pass. Its background work (AsyncTasks: downloads from the content server) runs on real
     * threads: each second of app time waits, up to 2 s, for the running tasks, so their results are on the main
     * looper when it runs.
     */
    public static void Idle(int seconds) {
        // AsyncTask's pool is a ThreadPoolExecutor, whose active count and queue tell whether work
        // is still running.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int second = 0; second < seconds; second++) {
            // Each app second waits at most 2 s of real time. A download still running after that
            // finishes in a later step, so Idle(60) can take up to two minutes of real time.
            long end = System.nanoTime() + Duration.ofSeconds(2).toNanos();
            // a task just handed to the serial executor (execute()) or the pool may not have a worker thread yet
            while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
                    || ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null)
                    && System.nanoTime() < end) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Moves the clock on one second and runs the main-looper messages due by then, the
            // tasks' results among them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * The app installed afresh, as on another device of the user: it is left, and its profile, settings and logins
     * are cleared (the content server keeps what it got).
     */
    public static void FreshInstall() {
        Leave();
        ApplicationData.GetUserProfile().DeleteAllUserData();
        // Both the "NorbeRa" settings and those named by the current confid are cleared; commit
        // writes the change at once.
        for (String settings : new String[] { "NorbeRa", ApplicationData.GetCurrentConfid(null) }) {
            RuntimeEnvironment.getApplication().getSharedPreferences(settings, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** A copy of stubs/www in a new temporary folder, for a run that serves other files. */
    public static File CopyWww() throws IOException {
        File www = Files.createTempDirectory("www").toFile();
        Path from = Paths.get("stubs/www");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The start folder relativizes to "", which resolves to the copy's root;
                // createDirectories accepts a folder that exists.
                Path to = www.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to);
                }
            }
        }
        return www;
    }

    /**
     * Publishes build of the sample event on a copy of stubs/www, as its publisher would: the manifest with that
     * build, every item versioned to it (as stubs/oak15's package is), beside package_<build>.zip, which holds
     * manifest_tmp.xml and every item of the bundled data under its new name. Returns the copy's folder, for
     * ContentServer.Start.
     */
    public static File PublishBuild(int build) throws IOException {
        File www = CopyWww();
        Path assets = Paths.get("src/main/assets/data");
        String bundled = new String(Files.readAllBytes(assets.resolve("manifest.xml")), StandardCharsets.UTF_8);
        // For build 2: the first build="N" becomes build="2", each vers="N" becomes vers="2", and
        // each "_N." becomes "_2." (map_1.png becomes map_2.png).
        String manifest = bundled.replaceFirst("build=\"[0-9]+\"", "build=\"" + build + "\"")
                .replaceAll("vers=\"[0-9]+\"", "vers=\"" + build + "\"").replaceAll("_[0-9]+\\.", "_" + build + ".");
        File data = new File(www, "doc/clients/ash14/data");
        Files.write(new File(data, "manifest.xml").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "package_" + build + ".zip")))) {
            zip.putNextEntry(new ZipEntry("manifest_tmp.xml"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            // Items are read from the bundled manifest, so group 2 is still the old version that
            // names the asset. The attributes must come in the order s, vers, type.
            Matcher item = Pattern.compile("<Item s=\"([^\"]+)\" vers=\"([0-9]+)\" type=\"([^\"]+)\"").matcher(bundled);
            while (item.find()) {
                // s="map" vers="1" type="png" with build 2 stores the asset map_1.png as
                // map_2.png.
                zip.putNextEntry(new ZipEntry(item.group(1) + "_" + build + "." + item.group(3)));
                zip.write(Files.readAllBytes(assets.resolve(item.group(1) + "_" + item.group(2) + "." + item.group(3))));
            }
        }
        return www;
    }

    /**
     * The device the app expects: external storage mounted, a PDF viewer installed, and the sdk sandbox activity
     * flag off (without it LocalActivityManager fails on SDK 35).
     */
    public static void PrepareHost() throws Exception {
        if (SystemClock.uptimeMillis() < Duration.ofDays(365).toMillis()) {
            // the app's clock (see SetClock) still reads its first year: it reads today, unless the run set it
            SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAlarmManager.setAutoSchedule(true); // alarms fire as the clock passes them
        // a PDF viewer app is installed
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The viewer is added only if not present, so repeated starts do not register it twice.
        packages.addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        packages.addIntentFilterForActivity(viewer, pdf);
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> fakeClass = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
        Object fake = fakeClass.getDeclaredConstructor().newInstance();
        fakeClass.getMethod("setFlag", String.class, boolean.class)
                .invoke(fake, "com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
        Field field = flags.getDeclaredField("FEATURE_FLAGS");
        field.setAccessible(true);
        field.set(null, fake);
    }

    public static TabHost FindTabHost(View view) {
        return FindView(view, TabHost.class);
    }

    /** The first view of the given class at or below view, depth first. */
    public static <T extends View> T FindView(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = FindView(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The download libraries (and the journal that holds one) are static, kept for the process: each test's
     * downloads go to its own event folder, and a download a test left running never reports, so the next test
     * opens the libraries anew.
     */
    public static void ForgetLibraries() {
        for (String library : new String[] { "imageLibrary", "downloadLibrary", "eventStaticImageLibrary",
                "eventImageLibrary", "confidImageLibrary", "confidDownloadLibrary", "confidEventStaticImageLibrary",
                "confidEventImageLibrary" }) {
            ReflectionHelpers.setStaticField(ApplicationData.class, library, null);
        }
        Object appData = ReflectionHelpers.getStaticField(ApplicationData.class, "appData");
        if (appData != null) {
            ReflectionHelpers.setField(appData, "journalLibrary", null);
            ReflectionHelpers.setField(appData, "journalManager", null);
        }
    }

    /** The picture of the first shown image view at or below view that shows one. */
    public static Bitmap Shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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

    /** What a screen shows, its text top to bottom. */
    public static String Texts(Activity screen) {
        StringBuilder out = new StringBuilder();
        CollectTexts(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The screen that a URN opens from main. */
    public static Activity Open(Activity main, String urn) {
        NorbeRaLaunchFactory.LaunchURN(main, urn);
        return StartNext(main);
    }

    /** Appends the text of every shown text view below view, top to bottom. */
    public static void CollectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // A page loaded from a URL contributes the URL itself.
            String html = page != null ? Ready(page.data) : ((WebView) view).getUrl();
            if (html != null) {
                // Script and style bodies are removed before tags turn into line breaks, so their
                // code is not printed.
                out.append(html.replaceAll("(?s)<(script|style).*?</\\1>", "").replaceAll("<[^>]*>", "\n")
                        .replaceAll("[ \t]*\n\\s*", "\n").trim()).append('\n');
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CollectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The page as its ready-script leaves it: a <div class="k"> block shows when the script calls $('.k').show(), goes
     * with $('.k').hide() (the last call wins), else as its style="display:none" or not says.
     */
    private static String Ready(String html) {
        StringBuilder script = new StringBuilder();
        Matcher scripts = Pattern.compile("(?s)<script>(.*?)</script>").matcher(html);
        while (scripts.find()) {
            script.append(scripts.group(1));
        }
        // Only a div written exactly as <div class="k"> or <div class="k" style="display:none"> is
        // handled. The block ends at the first </div>, so a nested div cuts it short.
        Matcher block = Pattern.compile("(?s)<div class=\"([^\"]+)\"( style=\"display:none\")?>.*?</div>").matcher(html);
        StringBuffer out = new StringBuffer();
        while (block.find()) {
            int show = script.lastIndexOf("$('." + block.group(1) + "').show()");
            int hide = script.lastIndexOf("$('." + block.group(1) + "').hide()");
            // Whichever call comes last in the scripts wins. With "$('.a').hide()" before
            // "$('.a').show()", block a shows; with neither call, display:none hides it.
            boolean shown = (show >= 0 || hide >= 0) ? show > hide : block.group(2) == null;
            // quoteReplacement keeps a "$" or "\" in the block from being read as a group
            // reference.
            block.appendReplacement(out, shown ? Matcher.quoteReplacement(block.group()) : "");
        }
        block.appendTail(out);
        return out.toString();
    }

    private static void SavePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not laid out yet is drawn at 480 × 800.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Pre-draw listeners run, as before a real frame, so views they adjust are drawn adjusted.
        root.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
