/*
 * Builds the settings screen from the preferences XML and locks the loading-icon choice unless the
 * user has donated, resetting it to its default and showing a donate summary. It wires the
 * clear-image-cache entry to a confirmation dialog. A listener registered at the end of
 * overrideOnCreate and unregistered in onDestroy records whether any DPSet preference changed. The
 * flag survives recreation through the saved state and goes back to the caller in finish.
 */
package rallario.dvend.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.cytelix.android.dial.SCDialogs;
import com.cytelix.android.pref.SCPref;

import java.util.Arrays;

import rallario.dapi.img.DBitmap;
import rallario.dbill.act.DonateSettingsCompatActivity;
import rallario.dbill.glob.DPBill;
import rallario.dvend.R;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.glob.DPSet;

/**
 * Settings screen for devices below API 11, set up as FragmentSettings. It returns "Updated.Key" when a setting changed.
 */
public class ActivitySettingsCompat extends DonateSettingsCompatActivity {

	/**
	 * Sticky: once a DPSet key changes it stays true for the activity's life, even if the user
	 * sets the value back.
	 */
	private boolean _updated = false;
	private final SharedPreferences.OnSharedPreferenceChangeListener _listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences inPrefs, String inKey) {
			// The OR keeps an earlier true. Only keys listed by DPSet count, so unchecking the
			// vibrate box sets it, while a key outside DPSet leaves it as it was.
			_updated = _updated || Arrays.asList(SCPref.with(ActivitySettingsCompat.this).getKeys(DPSet.values())).contains(inKey);
		}
	};

	@Override
	protected String getEncryptedKey() {
		return DGlobal.BILLING_KEY;
	}

	@Override
	protected boolean getDoFlipKey() {
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void overrideOnCreate(Bundle savedInstanceState) {
		// Must run before any findPreference call below, which would otherwise return null and
		// fail on the casts and listener calls.
		addPreferencesFromResource(R.xml.preferences);
		boolean userHasDonated = DPBill.hasUserDonated(this);
		Resources res = getResources();
		ListPreference prefLoadingIcon = (ListPreference) findPreference(res.getString(R.string.setting_loading_icon));
		prefLoadingIcon.setEnabled(userHasDonated);
		if(!userHasDonated) {
			// This writes the default back to the preferences, but the change listener is
			// registered only at the end of the method, so the reset does not mark the settings as
			// updated.
			prefLoadingIcon.setValue(res.getString(R.string.setting_loading_icon_default));
			prefLoadingIcon.setSummary(res.getString(R.string.setting_loading_icon_summary_donate));
		}
		findPreference(res.getString(R.string.setting_clearimagecache)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference inPreference) {
				// The cache is cleared only from the positive button; dismissing the dialog
				// changes nothing.
				SCDialogs.Confirm.build(ActivitySettingsCompat.this, R.string.clearcache_title, R.string.clearcache_message, R.mipmap.ic_launcher, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface inDialog, int inID) {
						// Not a preference change, so _updated stays false and the caller is not
						// told to reload.
						DBitmap.clearBitmapCache(ActivitySettingsCompat.this);
						Toast.makeText(ActivitySettingsCompat.this, R.string.clearcache_success, Toast.LENGTH_LONG).show();
					}
				}).create().show();
				// True marks the click as handled.
				return true;
			}
		});
		if(savedInstanceState != null) {
			// Restores a change made before recreation so it is still reported when the screen
			// finishes.
			_updated = savedInstanceState.getBoolean(DGlobal.KEY_UPDATED, false);
		}
		// Registered last so the loading-icon reset above is not counted as a user change.
		SCPref.with(this).getPrefs().registerOnSharedPreferenceChangeListener(_listener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(DGlobal.KEY_UPDATED, _updated);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in overrideOnCreate.
		SCPref.with(this).getPrefs().unregisterOnSharedPreferenceChangeListener(_listener);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Set in finish so that each way of leaving the screen carries the flag. The result is
		// RESULT_OK even when nothing changed, so callers must read the extra.
		setResult(Activity.RESULT_OK, new Intent().putExtra(DGlobal.KEY_UPDATED, _updated));
		super.finish();
	}
}
