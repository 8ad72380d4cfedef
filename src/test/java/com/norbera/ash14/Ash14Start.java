package com.norbera.ash14;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norbera.common.NorbeRaLaunchFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The app's start under Robolectric, its host here (not a test): builds NorbeRaMain as the launcher would,
 * gets past the splash, starts the current tab's screen the way a TabHost would, optionally opens the tab or More
 * item titled -Dtab=... and follows the URN given as -Durn=..., then prints what the screen shows and writes
 * target/screen.png.
 * Run: mvn -B test -Dtest=Ash14Start -Dsurefire.failIfNoSpecifiedTests=false [-Dtab=About] [-Durn=urn:norbera:all:...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Ash14Start {

    @Test
    public void start() throws Exception {
        Activity screen = StartApp();
        String tab = System.getProperty("tab", "");
        if (!tab.isEmpty()) {
            screen = OpenTab(screen, tab);
        }
        String urn = System.getProperty("urn", "");
        if (!urn.isEmpty()) {
            NorbeRaLaunchFactory.LaunchURN(screen, urn);
            Idle(5);
            screen = StartNext(screen);
        }
        System.out.println("==== " + screen.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        CollectTexts(screen.getWindow().getDecorView(), texts);
        System.out.print(texts);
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
                tabWidget.getChildAt(idx).performClick();
                StartTab(main, tabHost, tabHost.getCurrentTabTag(),
                        shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
                return main;
            }
        }
        tabWidget.getChildAt(tabWidget.getChildCount() - 1).performClick();
        Activity more = StartTab(main, tabHost, tabHost.getCurrentTabTag(),
                shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
        ListView list = FindView(more.getWindow().getDecorView(), ListView.class);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            StringBuilder text = new StringBuilder();
            CollectTexts(row, text);
            if (text.toString().trim().equals(title)) {
                list.performItemClick(row, pos, pos);
                Idle(5);
                return StartNext(more);
            }
        }
        throw new IllegalArgumentException("No tab or More item titled " + title);
    }

    /** Builds the launcher activity, idles past the splash and starts the current tab's screen. */
    public static Activity StartApp() throws Exception {
        PrepareHost();
        ActivityController<NorbeRaMain> controller = Robolectric.buildActivity(NorbeRaMain.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        NorbeRaMain main = controller.get();
        Idle(60);
        TabHost tabHost = FindTabHost(main.getWindow().getDecorView());
        if (tabHost == null) {
            return StartNext(main);
        }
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
            label.setId(idx + 1);
            label.setOnClickListener((View.OnClickListener) main);
            tabWidget.addView(label, new LinearLayout.LayoutParams(0, -2, 1.0f));
        }
    }

    /** Starts a tab's intent inside the activity group, as TabHost's intent content does. */
    public static Activity StartTab(Activity group, TabHost tabHost, String tag, Intent intent) {
        LocalActivityManager lam = ((android.app.ActivityGroup) group).getLocalActivityManager();
        View content = lam.startActivity(tag, intent).getDecorView();
        FrameLayout frame = tabHost.findViewById(android.R.id.tabcontent);
        frame.removeAllViews();
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        Idle(5);
        return lam.getActivity(tag);
    }

    /** Builds the next activity that the app started, if any, and returns it (else returns current). */
    public static Activity StartNext(Activity current) {
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            return current;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            Idle(5);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void Idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The device the app expects: external storage mounted, and the sdk sandbox activity flag off (without it
     * LocalActivityManager fails on SDK 35).
     */
    public static void PrepareHost() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    /** Appends the text of every shown text view below view, top to bottom. */
    public static void CollectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            String html = page != null ? page.data : ((WebView) view).getUrl();
            if (html != null) {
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

    private static void SavePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
