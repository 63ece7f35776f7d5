/*
 * Hosts FragmentSettings and listens to every change in the SCPref preferences while it lives,
 * marking the result as updated only when the changed key belongs to DPSet. The flag survives
 * recreation through the saved state, and finish always returns it with RESULT_OK.
 */
package rallario.dvend.act;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.cytelix.android.pref.SCPref;

import java.util.Arrays;

import rallario.dbill.act.DonateSettingsActivity;
import rallario.dvend.frag.FragmentSettings;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.glob.DPSet;

/**
 * Settings screen hosting FragmentSettings. It returns "Updated.Key" when a setting changed.
 */
public class ActivitySettings extends DonateSettingsActivity {

	private boolean _updated = false;
	private final SharedPreferences.OnSharedPreferenceChangeListener _listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences inPrefs, String inKey) {
			// The key list is rebuilt on each change. Once true, the flag stays true, so a later
			// change to an unrelated key never clears it.
			_updated = _updated || Arrays.asList(SCPref.with(ActivitySettings.this).getKeys(DPSet.values())).contains(inKey);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null) {
			// The fragment is added only on first creation; after that the fragment manager
			// restores it, and adding it again would stack a second copy.
			getFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentSettings()).commit();
		} else {
			_updated = savedInstanceState.getBoolean(DGlobal.KEY_UPDATED, false);
		}
		// The listener stays registered for the whole life of the activity and is removed in
		// onDestroy.
		SCPref.with(this).getPrefs().registerOnSharedPreferenceChangeListener(_listener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(DGlobal.KEY_UPDATED, _updated);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		SCPref.with(this).getPrefs().unregisterOnSharedPreferenceChangeListener(_listener);
		super.onDestroy();
	}

	@Override
	public void finish() {
		setResult(Activity.RESULT_OK, new Intent().putExtra(DGlobal.KEY_UPDATED, _updated));
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem inItem) {
		if(inItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(inItem);
	}
}
