/*
 * Checks the settings screens, the image cache and donations. A settings change must come back to
 * the vendor screen as Updated.Key and make it reload. Clearing the cache must empty the cache
 * folder without counting as a change. Without a recorded donation the loading-icon choice stays
 * locked. The compat screen must hold the same preferences and end with the donate category.
 */
package rallario.dvend.act;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Button;

import com.cytelix.android.pref.SCPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import rallario.dbill.glob.DPBill;
import rallario.dvend.AppTest;
import rallario.dvend.R;
import rallario.dvend.glob.DPSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the image cache and donations. */
public class SettingsTest extends AppTest {

    private Preference pref(ActivitySettings inActivity, int inKey) {
        // ActivitySettings hosts its PreferenceFragment in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) inActivity.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(app.getString(inKey));
    }

    @Test
    public void settingsChangeRefreshesTheVendors() {
        ActivityVendor vendors = loadVendors();
        // Writes the XML defaults into the preferences; false means values already set are kept.
        android.preference.PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
        shadowOf(vendors).clickMenuItem(R.id.action_settings);
        // The vendor screen starts settings for a result with request code 11237.
        assertEquals(11237, shadowOf(vendors).peekNextStartedActivityForResult().requestCode);
        ActivitySettings settings = startNext(ActivitySettings.class);
        idle();
        // No donation is recorded, so the icon choice is locked and shows the donate summary.
        assertFalse(pref(settings, R.string.setting_loading_icon).isEnabled());
        assertEquals(app.getString(R.string.setting_loading_icon_summary_donate), pref(settings, R.string.setting_loading_icon).getSummary());

        CheckBoxPreference costs = (CheckBoxPreference) pref(settings, R.string.setting_costs_display);
        costs.setChecked(true);
        // Checking the box persists at once, before the screen finishes.
        assertTrue(SCPref.with(app).pref(DPSet.SETTING_COSTS_DISPLAY).getBoolean(false));
        settings.finish();
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("Updated.Key", false));
        // Handing the result back clears the vendor list first; the vendors then download again.
        returnResult(vendors, settings);
        assertTrue(vendors._vendorsItem.getVendors().isEmpty());
        waitForTasks(vendors);
        assertTrue(vendors.FLAG_DOWNLOADED);
    }

    @Test
    public void clearImageCacheEmptiesTheCache() {
        ActivityVendor vendors = loadVendors();
        File cache = new File(app.getCacheDir(), "dbitmap");
        // Loading vendors has already put images in the cache folder.
        assertTrue(cache.list().length > 0);
        android.preference.PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        Preference clear = pref(settings, R.string.setting_clearimagecache);
        // Calls the click listener directly rather than tapping the list row.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cache.exists());
        assertEquals("Image cache cleared", ShadowToast.getTextOfLatestToast());
        settings.finish();
        // The default of true would pass a missing extra, so false proves the flag was written
        // false.
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra("Updated.Key", true));
    }

    @Test
    public void donatingStaysUnpaidAndTheLoadingIconStaysLocked() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // Tapping the small donation leaves its button enabled and records no donation.
        settings.showDonateDialog();
        Button small = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.bn_donate_small);
        small.performClick();
        idle();
        assertTrue(small.isEnabled());
        assertFalse(DPBill.hasUserDonated(app));
        assertFalse(SCPref.with(app).pref(DPBill.PURCHASED_SMALL).getBoolean(true));
    }

    @Test
    public void aDonorMayChooseTheLoadingIcon() {
        // Test-only: marks a donation as the store would after a real purchase.
        SCPref.with(app).pref(DPBill.PURCHASED_MED).putBoolean(true);
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertTrue(pref(settings, R.string.setting_loading_icon).isEnabled());
    }

    @Test
    public void compatSettingsHoldThePreferencesAndDonate() throws Exception {
        File cache = new File(app.getCacheDir(), "dbitmap");
        // The cache folder is created with a file in it, so clearing has something to remove.
        assertTrue(cache.mkdirs() && new File(cache, "icon").createNewFile());
        ActivitySettingsCompat settings = Robolectric.buildActivity(ActivitySettingsCompat.class).setup().get();
        assertNotNull(settings.findPreference(app.getString(R.string.setting_notif_enabled)));
        Preference icon = settings.findPreference(app.getString(R.string.setting_loading_icon));
        assertFalse(icon.isEnabled());
        assertEquals(app.getString(R.string.setting_loading_icon_summary_donate), icon.getSummary());
        Preference clear = settings.findPreference(app.getString(R.string.setting_clearimagecache));
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cache.exists());
        assertEquals("Image cache cleared", ShadowToast.getTextOfLatestToast());
        int last = settings.getPreferenceScreen().getPreferenceCount() - 1;
        // The donate category is the last entry of the preference screen.
        assertEquals(app.getString(R.string.cat_donate_title), settings.getPreferenceScreen().getPreference(last).getTitle());
        ((CheckBoxPreference) settings.findPreference(app.getString(R.string.setting_notif_vibrate))).setChecked(false);
        settings.finish();
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("Updated.Key", false));
    }
}
