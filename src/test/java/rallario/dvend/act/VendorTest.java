/*
 * Checks the vendor screen against the server: how one download is spread over the item, bounty
 * and static tabs, the account and character choosers, refresh, logout and what's new, and how the
 * screen reacts to maintenance, a missing connection, a missing vendor and expired tokens. Most
 * tests start from loadVendors. The error tests instead sign in first, put the server or the
 * stored token times into a state, and only then open the vendor screen, so its first download
 * meets that state.
 */
package rallario.dvend.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.cytelix.android.pref.SCPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import rallario.dapi.glob.DPAcc;
import rallario.dapi.glob.DPCode;
import rallario.dapi.glob.DPFlag;
import rallario.dvend.AppTest;
import rallario.dvend.R;
import rallario.dvend.frag.FragmentVendorItems;
import rallario.dvend.item.DVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vendor screen, its menu, and the API's errors. */
public class VendorTest extends AppTest {

    /**
     * Keeps the adapter's vendor order, so the tab lists below compare in order.
     */
    private static ArrayList<String> names(ArrayList<DVendor> inVendors) {
        ArrayList<String> res = new ArrayList<>();
        for (DVendor v : inVendors) res.add(v.getName());
        return res;
    }

    @Test
    public void loadsTheVendorsIntoThreeTabs() {
        // With this flag set, the what's-new dialog should appear once loading is done, as the
        // last assertions check.
        SCPref.with(app).pref(rallario.dvend.glob.DPVend.FLAG_DISPLAY_WHATSNEW).putBoolean(true);
        ActivityVendor activity = loadVendors();
        assertTrue(activity.FLAG_DOWNLOADED);
        assertEquals(3, activity.getSupportActionBar().getNavigationItemCount());
        ArrayList<String> items = names(activity._vendorsItem.getVendors());
        // Postmaster is left out of the item tab, while Vanguard Quartermaster shows in both the
        // item and the bounty tab.
        assertTrue(items.containsAll(java.util.Arrays.asList("Gunsmith", "Outfitter", "Shipwright", "Cryptarch", "Vanguard Quartermaster")));
        assertFalse(items.contains("Postmaster"));
        assertEquals(java.util.Arrays.asList("Bounty Tracker", "Vanguard Quartermaster"), names(activity._vendorsBounty.getVendors()));
        assertEquals(java.util.Arrays.asList("Eververse"), names(activity._vendorsStatic.getVendors()));
        DVendor quartermaster = vendor(activity._vendorsItem, "Vanguard Quartermaster");
        assertEquals("Vanguard Helm", quartermaster.getItem(0).getName());
        // The adapter mixes header rows with item rows. Gunsmith's header at position 3 means the
        // first vendor takes three rows, positions 0 to 2.
        assertEquals("Gunsmith", activity._vendorsItem.getItem(3)); // the second vendor's header row
        assertEquals(Integer.valueOf(320), quartermaster.getItem(0).getPrimaryStat());
        assertTrue(vendor(activity._vendorsItem, "Outfitter").getItem(1).isNew());
        assertFalse(vendor(activity._vendorsItem, "Outfitter").getItem(0).isNew());
        ListView list = (ListView) fragment(activity, FragmentVendorItems.class).getView().findViewById(R.id.list_vendor);
        assertEquals(activity._vendorsItem, list.getAdapter());
        assertNull(activity.getDialog());
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's new in 1.0", shadowOf(whatsNew).getTitle().toString());
    }

    @Test
    public void switchesAccountAndCharacter() {
        ActivityVendor activity = loadVendors();
        shadowOf(activity).clickMenuItem(R.id.action_acc);
        // Picking item 1 switches MEM_ID and CHAR_ID and reloads. The primary stat changing from
        // 320 to 310 shows the new character's stock was fetched.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForTasks(activity);
        assertEquals("4611686018428300002", SCPref.with(app).pref(DPAcc.MEM_ID).getString());
        assertEquals("2305843009250000021", SCPref.with(app).pref(DPAcc.CHAR_ID).getString());
        assertEquals(Integer.valueOf(310), vendor(activity._vendorsItem, "Vanguard Quartermaster").getItem(0).getPrimaryStat());

        shadowOf(activity).clickMenuItem(R.id.action_char);
        ListView chars = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_char);
        assertEquals(3, chars.getAdapter().getCount());
        // Position 1 is the second of three characters, and with it the Quartermaster's stat goes
        // back to 320.
        chars.performItemClick(null, 1, 1);
        waitForTasks(activity);
        assertEquals("2305843009250000022", SCPref.with(app).pref(DPAcc.CHAR_ID).getString());
        assertEquals(Integer.valueOf(320), vendor(activity._vendorsItem, "Vanguard Quartermaster").getItem(0).getPrimaryStat());

        // Before the accounts arrive, the chooser opens empty.
        activity.setAccs(null);
        shadowOf(activity).clickMenuItem(R.id.action_acc);
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void refreshLoadsTheVendorsAgain() {
        ActivityVendor activity = loadVendors();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh empties the item tab at once, before the new download ends, so emptiness is
        // checked ahead of waitForTasks.
        assertTrue(activity._vendorsItem.getVendors().isEmpty());
        waitForTasks(activity);
        assertTrue(activity.FLAG_DOWNLOADED);
        assertNotNull(vendor(activity._vendorsItem, "Gunsmith"));
    }

    @Test
    public void logoutClearsTheSessionAndTheAlarm() {
        ActivityVendor activity = loadVendors();
        // Loading schedules an alarm, and logout has to cancel it as well as clear the stored
        // member and access token.
        assertNotNull(shadowOf(app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SCPref.with(app).pref(DPAcc.MEM_ID).contains());
        assertFalse(SCPref.with(app).pref(DPCode.ACCESS).contains());
        assertNull(shadowOf(app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
        assertEquals(ActivitySplash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whatsNewFromTheMenu() {
        ActivityVendor activity = loadVendors();
        shadowOf(activity).clickMenuItem(R.id.action_whatsnew);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("What's new in 1.0", shadowOf(dialog).getTitle().toString());
        assertNotNull(shadowOf(dialog).getView());
    }

    @Test
    public void maintenanceShowsTheMaintenanceView() {
        signIn();
        // Maintenance is switched on only after sign-in, which needs the server, so only the
        // vendor download meets it.
        server.setMaintenance(true);
        ActivityVendor activity = openVendors();
        assertTrue(SCPref.with(app).pref(DPFlag.MAINTENANCE).getBoolean(false));
        View view = fragment(activity, FragmentVendorItems.class).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lin_maint).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.list_vendor).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_toggles);
        // During maintenance the toggles menu gives a toast instead of opening its screen.
        assertEquals("Disabled during maintenance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerShowsTheInternetError() {
        signIn();
        System.setProperty("dapi.host", "http://127.0.0.1:1");
        // Nothing listens on loopback port 1, so the download fails. The failure shows only as a
        // toast: the download is not marked done, and NO_INTERNET stays unset.
        ActivityVendor activity = openVendors();
        assertEquals("No internet connection, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.FLAG_DOWNLOADED);
        assertFalse(SCPref.with(app).pref(DPFlag.NO_INTERNET).getBoolean(false));
    }

    @Test
    public void aMissingCollectionVendorShowsTheApiDownDialog() {
        // The vendor stays not found for the whole test and is cleared in finally, so later tests
        // see it again even when an assertion here fails.
        server.setVendorNotFound("3301500998", true);
        try {
            ActivityVendor activity = loadVendors();
            // A missing collection vendor does not stop the download. It still counts as done,
            // with a toast and an API trouble dialog.
            assertTrue(activity.FLAG_DOWNLOADED);
            assertEquals("A collection vendor could not be found", ShadowToast.getTextOfLatestToast());
            assertEquals("API trouble", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            server.setVendorNotFound("3301500998", false);
        }
    }

    @Test
    public void anExpiredRefreshTokenLogsOut() {
        signIn();
        // Moving the refresh expiry a second into the past leaves no way to renew the session, so
        // opening the vendors ends in a toast and a return to the splash.
        SCPref.with(app).pref(DPCode.REFRESH_EXPIRES).putLong(System.currentTimeMillis() - 1000);
        ActivityVendor activity = openVendors();
        assertEquals("Your login session has expired, please log in again with Bungie", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivitySplash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshed() {
        signIn();
        String old = SCPref.with(app).pref(DPCode.ACCESS).getString();
        // Only the access expiry is in the past, so the app should trade the refresh token for a
        // new access token and still finish downloading.
        SCPref.with(app).pref(DPCode.ACCESS_EXPIRES).putLong(System.currentTimeMillis() - 1000);
        ActivityVendor activity = openVendors();
        assertNotEquals(old, SCPref.with(app).pref(DPCode.ACCESS).getString());
        assertTrue(activity.FLAG_DOWNLOADED);
    }
}
