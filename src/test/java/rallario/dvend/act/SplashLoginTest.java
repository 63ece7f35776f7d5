/*
 * Drives the splash and login screens under Robolectric to check where the app routes at start and
 * how sign-in stores its tokens. Each test builds an activity, reads the next intent it started
 * from its shadow, and checks what landed in the app's preferences. AppTest supplies app, server
 * and helpers such as waitForTasks and returnResult. The browser leg of sign-in is played by
 * opening the authorize URL without following redirects and resolving the Location it answers
 * with, so the app's own intent filters decide which activity takes the redirect.
 */
package rallario.dvend.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cytelix.android.pref.SCPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import rallario.dapi.glob.DPAcc;
import rallario.dapi.glob.DPCode;
import rallario.dvend.AppTest;
import rallario.dvend.R;
import rallario.dvend.glob.DPFile;
import rallario.dvend.glob.DPSet;
import rallario.dvend.glob.DPVend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and route, sign in. */
public class SplashLoginTest extends AppTest {

    @Test
    public void firstStartSetsDefaultsAndAsksForLogin() {
        // With empty preferences the splash is expected to write its defaults and the current app
        // version (87), then ask for login for a result. The missing URI extra marks a plain
        // login, as opposed to one that is finishing a redirect.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(11231, login.requestCode);
        assertFalse(login.intent.hasExtra("URI"));
        assertEquals("1", SCPref.with(app).pref(DPSet.SETTING_LOADING_ICON).getString());
        assertTrue(SCPref.with(app).pref(DPSet.SETTING_NOTIF_ENABLED).getBoolean(false));
        assertTrue(SCPref.with(app).pref(DPVend.FLAG_DISPLAY_WHATSNEW).getBoolean(false));
        assertEquals(87, SCPref.with(app).pref(DPVend.APP_VERSION).getInt(-1));
    }

    @Test
    public void storedMemberGoesToVendors() {
        // Storing the current version 87 keeps the upgrade path out of the way, so a stored
        // membership ID alone is enough to send the splash on to the vendors and close it.
        SCPref.with(app).pref(DPVend.APP_VERSION).putInt(87);
        SCPref.with(app).pref(DPAcc.MEM_ID).putString("4611686018428300001");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(ActivityVendor.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void upgradeFromAnOldVersionLogsOutAndRebuildsFilters() {
        // A stored version of 84, older than the 87 the splash writes, makes this start an
        // upgrade. The membership should be dropped and the filters marked for a rebuild, while
        // UNIQUE_FILE_ID (5) must survive.
        SCPref.with(app).pref(DPVend.APP_VERSION).putInt(84);
        SCPref.with(app).pref(DPAcc.MEM_ID).putString("4611686018428300001");
        SCPref.with(app).pref(DPFile.UNIQUE_FILE_ID).putLong(5);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertFalse(SCPref.with(app).pref(DPAcc.MEM_ID).contains());
        assertTrue(SCPref.with(app).pref(DPVend.FLAG_REBUILD_FILTERS).getBoolean(false));
        assertEquals(87, SCPref.with(app).pref(DPVend.APP_VERSION).getInt(-1));
        assertEquals(5, SCPref.with(app).pref(DPFile.UNIQUE_FILE_ID).getLong(0));
        // Only the restarted splash, which then asks for the login; this one opens nothing more.
        assertEquals(ActivitySplash.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        // Building a second splash plays the restart the first one asked for. With MEM_ID gone, it
        // has to route to login.
        ActivitySplash restarted = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(ActivityLogin.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInThroughTheBrowserAndTheRedirect() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.bn_login).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getHost() + "/en/Application/Authorize/", browser.getDataString());

        // Redirects are not followed so that the Location header can be read and turned into the
        // browsable VIEW intent a browser would fire back at the app.
        HttpURLConnection conn = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        conn.setInstanceFollowRedirects(false);
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(conn.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE);
        // A browser opens links with CATEGORY_BROWSABLE, so this resolution proves the splash
        // declares the redirect's scheme and host for that category.
        ResolveInfo info = app.getPackageManager().resolveActivity(redirect, 0);
        assertEquals(ActivitySplash.class.getName(), info.activityInfo.name);

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, redirect).setup().get();
        // The splash hands the whole redirect URI on to login as the URI extra, for a result, and
        // login does the code exchange.
        ShadowActivity.IntentForResult forResult = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(redirect.getDataString(), forResult.intent.getStringExtra("URI"));
        ActivityLogin withCode = Robolectric.buildActivity(ActivityLogin.class, forResult.intent).setup().get();
        // The code exchange runs as background work, so the result code and the stored tokens are
        // only checked after waitForTasks.
        waitForTasks(withCode);
        assertEquals(Activity.RESULT_OK, shadowOf(withCode).getResultCode());
        assertNotNull(SCPref.with(app).pref(DPCode.ACCESS).getString());
        // REFRESH_EXPIRES is compared with System.currentTimeMillis, so it holds an absolute time
        // in milliseconds: the token's lifetime added to the clock at sign-in.
        assertTrue(SCPref.with(app).pref(DPCode.REFRESH_EXPIRES).getLong(0) > System.currentTimeMillis());

        // Only when login's result is fed back does the splash continue to the vendors.
        returnResult(splash, withCode);
        assertEquals(ActivityVendor.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedCodeLogsOutWithTheMessage() {
        // "refused" was never handed out by the server as a code, so the exchange is turned down.
        signInWithCode("dvend://auth?code=refused");
    }

    @Test
    public void noServerAtSignInLogsOutWithTheMessage() {
        // Nothing listens on loopback port 1, so the exchange cannot connect. A code from the
        // server is still used, so the connection is the only thing at fault.
        System.setProperty("dapi.host", "http://127.0.0.1:1");
        signInWithCode("dvend://auth?code=" + server.newCode());
    }

    /**
     * Both failure paths must end the same way: one toast text, no access token kept, the splash
     * started again and login finishing.
     */
    private void signInWithCode(String inURI) {
        Intent intent = new Intent(app, ActivityLogin.class).putExtra("URI", inURI);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        waitForTasks(login);
        assertEquals("There was an error getting your tokens from your authorization code, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(SCPref.with(app).pref(DPCode.ACCESS).getString());
        assertEquals(ActivitySplash.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
