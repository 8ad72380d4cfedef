/*
 * Drives the sign-in web pages, the Settings tab's schedule login, the app password and the
 * one-sign-on page under Robolectric against ContentServer. Page actions go through
 * Ash14Start.Page either as a bare URN or as a JSON object, and the page after the action comes
 * back. The REGISTER and LOGIN templates are filled with String.format. After each test the app is
 * left, the server stopped and all user data deleted, so no login or registration carries over.
 * Tests that change a define keep the value SetDefine returns and put it back in a finally block.
 */
package com.norbera.common;

import static com.norbera.ash14.Ash14Start.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norbera.ash14.Ash14Start;
import com.norbera.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J32 sign-in pages, J33 the Settings tab (and its one-sign-on page) and J34 the app password, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    /**
     * Prefix shared by the webview URNs below, followed by "action:" or "link:".
     */
    private static final String WEB = "urn:norbera:all:webview:";
    /**
     * Registration request whose only placeholder is password_confirm. Passing "ash2014" matches
     * the password; "ash2015" makes the two differ and gives error 5008.
     */
    private static final String REGISTER = "{\"urn\":\"" + WEB + "action:ep_up_registration\",\"username\":\"ann@example.org\","
            + "\"username_confirm\":\"ann@example.org\",\"password\":\"ash2014\",\"password_confirm\":\"%s\","
            + "\"name_first\":\"Ann\",\"name_last\":\"Lee\"}";
    /**
     * Login request; the first %s is the username and the second the password.
     */
    private static final String LOGIN = "{\"urn\":\"" + WEB + "action:ep_up_login\",\"username\":\"%s\",\"password\":\"%s\"}";

    @Before
    public void StartServer() throws Exception {
        ContentServer.Start();
    }

    @After
    public void LeaveTheApp() {
        Ash14Start.Leave();
        ContentServer.Stop();
        ApplicationData.GetUserProfile().DeleteAllUserData();
    }

    /** The login page, as the Settings tab's Log In button opens it. */
    private static Activity LoginPage() throws Exception {
        // StartApp runs on every call, so each test gets its own launcher and a fresh login page.
        return Ash14Start.Page(Ash14Start.OpenTab(Ash14Start.StartApp(), "Settings"), WEB + "action:ep_up_settings");
    }

    @Test
    public void registerThenLogIn() throws Exception {
        Activity page = Ash14Start.Page(LoginPage(), WEB + "link:login_registration.html");
        // Submitting the registration form returns a page confirming that a mail went to the
        // registered address.
        page = Ash14Start.Page(page, String.format(REGISTER, "ash2014"));
        assertTrue(Texts(page), Texts(page).contains("A confirmation e-mail was sent to ann@example.org\n"));

        page = Ash14Start.Page(Ash14Start.Page(page, WEB + "link:login_login.html"), String.format(LOGIN, "ann@example.org", "ash2014"));
        // The page shows the logged-in user, and the user profile agrees: it is logged in and its
        // id is the address.
        assertTrue(Texts(page), Texts(page).contains("Logged In\nAsh14: you are logged in as\nann@example.org\n"));
        assertTrue(ApplicationData.GetUserProfile().IsLoggedIn());
        assertEquals("ann@example.org", ApplicationData.GetUserProfile().GetMyId());
    }

    @Test
    public void mismatchedPasswordsShowTheRegistrationError() throws Exception {
        Activity page = Ash14Start.Page(Ash14Start.Page(LoginPage(), WEB + "link:login_registration.html"),
                String.format(REGISTER, "ash2015"));
        assertTrue(Texts(page), Texts(page).contains("Register to sync your data\nRegistration failed (5008)\n"));
    }

    @Test
    public void unknownUserAndWrongPasswordAreRefused() throws Exception {
        // With nobody registered, the first login fails on the username. After Registered adds
        // Ann, the same form with "ash2013" fails on the password instead.
        Activity page = Ash14Start.Page(LoginPage(), String.format(LOGIN, "ann@example.org", "ash2014"));
        assertTrue(Texts(page), Texts(page).contains("Log In\nInvalid username\nUsername\n"));

        Ash14Start.Registered("ann@example.org", "ash2014", "Ann", "Lee");
        page = Ash14Start.Page(page, String.format(LOGIN, "ann@example.org", "ash2013"));
        assertTrue(Texts(page), Texts(page).contains("Log In\nInvalid password\nUsername\n"));
        // Neither refusal leaves the profile logged in.
        assertTrue(!ApplicationData.GetUserProfile().IsLoggedIn());
    }

    @Test
    public void settingsTabKeepsTheScheduleLogin() throws Exception {
        Activity main = Ash14Start.Page(Ash14Start.OpenTab(Ash14Start.StartApp(), "Settings"), WEB + "action:ep_ics_settings");
        // The typed text holds the username and the password separated by a semicolon. The
        // assertions read them back: the username is shown and the password stored.
        Ash14Start.Type(main, "ann.lee;ash2014");
        Ash14Start.Tap(main, "OK");
        assertTrue(Texts(main), Texts(main).contains("Schedule:\nann.lee\n"));
        // The password is not shown on the page; it is read back from storage under the schedule
        // login identifier.
        assertEquals("ash2014", ApplicationData.GetPassword(main, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER));
    }

    @Test
    public void pageScriptReachesTheJavaScriptInterface() throws Exception {
        Activity page = LoginPage();
        // The web view is found by class, and the object registered as "JSListener" is taken from
        // its Robolectric shadow.
        Object listener = shadowOf(Ash14Start.FindView(page.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("JSListener");
        // a web view exposes to the page's script only the methods marked as its interface
        assertTrue(listener.getClass().getMethod("RetrieveData", String.class).isAnnotationPresent(JavascriptInterface.class));
    }

    @Test
    public void idOnlyScheduleLoginTakesAnEmptyBadge() throws Exception {
        // SetDefine returns the previous value, which the finally block puts back.
        String type = Ash14Start.SetDefine("EP_ICS_LOGIN_TYPE", "ID");
        try {
            Activity main = Ash14Start.Page(Ash14Start.OpenTab(Ash14Start.StartApp(), "Settings"), WEB + "action:ep_ics_settings");
            // With login type ID, tapping OK without typing anything closes the dialog and stores
            // an empty username.
            Ash14Start.Tap(main, "OK");
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            assertEquals("", ApplicationData.GetUsername(main, ApplicationData.ICS_USERNAME_PASSWORD_IDENTIFIER));
        } finally {
            Ash14Start.SetDefine("EP_ICS_LOGIN_TYPE", type);
        }
    }

    @Test
    public void appPasswordRefusesAWrongPasswordAndLetsAKnownUserIn() throws Exception {
        // With the app password enabled, StartApp shows a login dialog before the app can be used.
        String gate = Ash14Start.SetDefine("EP_APP_PW_SETTING", "Enabled");
        try {
            Ash14Start.Registered("ann@example.org", "ash2014", "Ann", "Lee");
            Activity main = Ash14Start.StartApp();
            Ash14Start.Type(main, "ann@example.org;ash2013");
            Ash14Start.Tap(main, "OK");
            assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
            // A wrong password gives a toast and leaves the dialog showing for another try.
            assertTrue("asked again", ShadowDialog.getLatestDialog().isShowing());

            Ash14Start.Type(main, "ann@example.org;ash2014");
            Ash14Start.Tap(main, "OK");
            assertEquals("Authorized", ShadowToast.getTextOfLatestToast());
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ApplicationData.GetSettingBool(ApplicationData.APP_AUTHENTICATED_IDENTIFIER, main));
        } finally {
            Ash14Start.SetDefine("EP_APP_PW_SETTING", gate);
            // appPasswordAuthRunning is reset so the next test does not start with this test's
            // flag still set.
            ReflectionHelpers.setStaticField(NorbeRaActivity.class, "appPasswordAuthRunning", false);
        }
    }

    @Test
    public void oneSignOnPagesProfileSettingsLinkOpensTheProfile() throws Exception {
        String oso = Ash14Start.SetDefine("EP_ONE_SIGN_ON_ENABLED", "true");
        try {
            Ash14Start.Registered("ann@example.org", "ash2014", "Ann", "Lee");
            // The one-sign-on settings action is sent as a JSON object, not a bare URN.
            Activity page = Ash14Start.Page(Ash14Start.OpenTab(Ash14Start.StartApp(), "Settings"), "{\"urn\":\"" + WEB + "action:ep_oso_settings\"}");
            // After the login, tapping Close leads to the page that offers the profile settings
            // link.
            page = Ash14Start.Tap(Ash14Start.Page(page, String.format(LOGIN, "ann@example.org", "ash2014")), "Close");
            Activity profile = Ash14Start.Tap(page, "My Profile Settings");
            assertTrue(profile instanceof UserProfileActivity);
            assertTrue(Texts(profile), Texts(profile).contains("Ann\nFirst Name\nLee\nLast Name\n"));
        } finally {
            Ash14Start.SetDefine("EP_ONE_SIGN_ON_ENABLED", oso);
        }
    }
}
